/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. A heart rate sensor; sendHeartRate is the stand-in device's
 * value, handed to the subscribed receivers.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class k_2 extends l0.h_2 {
    public enum a_2 {
        LIVE_DATA, INITIAL_VALUE, ZERO_DETECTED, UNRECOGNIZED
    }

    public interface b_2 {
        void c(long timestamp, EnumSet<k0.c_2> flags, BigDecimal rrInterval, d_2 flag);
    }

    public interface c_2 {
        void a(long timestamp, EnumSet<k0.c_2> flags, int heartRate, long beatCount, BigDecimal beatTime, a_2 state);
    }

    public enum d_2 {
        DATA_SOURCE_PAGE_4, DATA_SOURCE_CACHED, DATA_SOURCE_AVERAGED, HEART_RATE_ZERO_DETECTED, UNRECOGNIZED
    }

    final ArrayList<c_2> heartRateReceivers = new ArrayList<>();
    final ArrayList<b_2> rrReceivers = new ArrayList<>();
    long beats = 0;

    public k_2(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public static AsyncScanController<k_2> F(Context context, int searchProximity, AsyncScanController.c_2 receiver) {
        return new AsyncScanController<k_2>(AsyncScanController.HEART_RATE, receiver) {
        };
    }

    public void G(b_2 receiver) {
        rrReceivers.add(receiver);
    }

    public void H(c_2 receiver) {
        heartRateReceivers.add(receiver);
    }

    /** One beat of the stand-in strap: heart rate and the RR interval in 1/1024 s. */
    public void sendHeartRate(int heartRate, BigDecimal rrInterval) {
        beats++;
        for (c_2 r : heartRateReceivers) r.a(now(), EnumSet.noneOf(k0.c_2.class), heartRate, beats, BigDecimal.ZERO, a_2.LIVE_DATA);
        for (b_2 r : rrReceivers) r.c(now(), EnumSet.noneOf(k0.c_2.class), rrInterval, d_2.DATA_SOURCE_PAGE_4);
    }
}
