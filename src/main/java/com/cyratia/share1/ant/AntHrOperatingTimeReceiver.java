/*
 * Listener that the ANT+ plugin calls with a heart-rate sensor's cumulative operating time; it
 * keeps its connect receiver and device number for that call.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.util.EnumSet;

class AntHrOperatingTimeReceiver implements AntPlusLegacyCommonPcc.ICumulativeOperatingTimeReceiver {
    AntHrConnectReceiver owner;
    int deviceNum;

    @Override
    public void onNewCumulativeOperatingTime(long timestamp, EnumSet<EventFlag> flags, long operatingTime) {
        // Each operating-time report raises a NullPointerException here.
        throw null;
    }
}
