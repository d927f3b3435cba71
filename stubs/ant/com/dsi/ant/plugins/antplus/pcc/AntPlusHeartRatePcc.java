/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. A heart rate sensor; sendHeartRate is the stand-in device's
 * value, handed to the subscribed receivers.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Each sendHeartRate call counts a beat, passes it to every heart rate receiver, then passes the
 * given RR interval to every RR receiver.
 */
public class AntPlusHeartRatePcc extends AntPlusLegacyCommonPcc {
    public enum DataState {
        LIVE_DATA, INITIAL_VALUE, ZERO_DETECTED, UNRECOGNIZED
    }

    public interface ICalculatedRrIntervalReceiver {
        void onNewCalculatedRrInterval(long timestamp, EnumSet<EventFlag> flags, BigDecimal rrInterval, RrFlag flag);
    }

    public interface IHeartRateDataReceiver {
        void onNewHeartRateData(long timestamp, EnumSet<EventFlag> flags, int heartRate, long beatCount, BigDecimal beatTime, DataState state);
    }

    public enum RrFlag {
        DATA_SOURCE_PAGE_4, DATA_SOURCE_CACHED, DATA_SOURCE_AVERAGED, HEART_RATE_ZERO_DETECTED, UNRECOGNIZED
    }

    final ArrayList<IHeartRateDataReceiver> heartRateReceivers = new ArrayList<>();
    final ArrayList<ICalculatedRrIntervalReceiver> rrReceivers = new ArrayList<>();
    long beats = 0;

    public AntPlusHeartRatePcc(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public static AsyncScanController<AntPlusHeartRatePcc> requestAsyncScanController(Context context, int searchProximity, AsyncScanController.IAsyncScanResultReceiver receiver) {
        return new AsyncScanController<AntPlusHeartRatePcc>(AsyncScanController.HEART_RATE, receiver) {
        };
    }

    public void subscribeCalculatedRrIntervalEvent(ICalculatedRrIntervalReceiver receiver) {
        rrReceivers.add(receiver);
    }

    public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver) {
        heartRateReceivers.add(receiver);
    }

    /** One beat of the stand-in strap: heart rate and the RR interval in 1/1024 s. */
    public void sendHeartRate(int heartRate, BigDecimal rrInterval) {
        beats++;
        // beatTime is fixed at zero here, whereas the library gives the last beat's time.
        for (IHeartRateDataReceiver r : heartRateReceivers) r.onNewHeartRateData(now(), EnumSet.noneOf(EventFlag.class), heartRate, beats, BigDecimal.ZERO, DataState.LIVE_DATA);
        for (ICalculatedRrIntervalReceiver r : rrReceivers) r.onNewCalculatedRrInterval(now(), EnumSet.noneOf(EventFlag.class), rrInterval, RrFlag.DATA_SOURCE_PAGE_4);
    }
}
