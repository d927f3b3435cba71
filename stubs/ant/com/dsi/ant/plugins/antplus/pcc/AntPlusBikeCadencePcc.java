/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. A bike cadence sensor; sendCadence is the stand-in device's value.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class AntPlusBikeCadencePcc extends AntPlusLegacyCommonPcc {
    final ArrayList<ICalculatedCadenceReceiver> cadenceReceivers = new ArrayList<>();

    public AntPlusBikeCadencePcc(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public static AsyncScanController<AntPlusBikeCadencePcc> requestAsyncScanController(Context context, int searchProximity, IBikeSpdCadAsyncScanResultReceiver receiver) {
        return new AsyncScanController<AntPlusBikeCadencePcc>(AsyncScanController.BIKE_CADENCE, receiver) {
        };
    }

    public void subscribeCalculatedCadenceEvent(ICalculatedCadenceReceiver receiver) {
        cadenceReceivers.add(receiver);
    }

    /** One reading of the stand-in sensor, in rpm. */
    public void sendCadence(BigDecimal rpm) {
        for (ICalculatedCadenceReceiver r : cadenceReceivers) r.onNewCalculatedCadence(now(), EnumSet.noneOf(EventFlag.class), rpm);
    }
}
