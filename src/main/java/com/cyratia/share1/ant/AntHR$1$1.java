package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

class AntHR$1$1 implements AntPlusHeartRatePcc.IHeartRateDataReceiver {
    AntHR$1 owner;
    int deviceNum;

    @Override
    public void onNewHeartRateData(long timestamp, EnumSet<EventFlag> flags, int beats, long hrEventTime, BigDecimal caloricBurden, AntPlusHeartRatePcc.DataState source) {
        // Every report from this listener ends in throw null, so a call always raises a
        // NullPointerException back to the caller.
        throw null;
    }
}
