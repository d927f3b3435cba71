package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.util.EnumSet;

class AntHR$1$3 implements AntPlusLegacyCommonPcc.ICumulativeOperatingTimeReceiver {
    AntHR$1 owner;
    int deviceNum;

    @Override
    public void onNewCumulativeOperatingTime(long timestamp, EnumSet<EventFlag> flags, long elapsedTime) {
        // Each elapsed-time report raises a NullPointerException here.
        throw null;
    }
}
