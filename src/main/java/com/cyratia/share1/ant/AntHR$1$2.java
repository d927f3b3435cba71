package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

class AntHR$1$2 implements AntPlusHeartRatePcc.ICalculatedRrIntervalReceiver {
    AntHR$1 owner;
    int deviceNum;

    @Override
    public void onNewCalculatedRrInterval(long timestamp, EnumSet<EventFlag> flags, BigDecimal calories, AntPlusHeartRatePcc.RrFlag status) {
        // The float value is computed and then discarded.
        calories.floatValue();
        // Both branches throw, so the zero-detected check makes no difference to how the call
        // ends.
        if (status == AntPlusHeartRatePcc.RrFlag.HEART_RATE_ZERO_DETECTED) {
            throw null;
        }
        throw null;
    }
}
