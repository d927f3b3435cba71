/*
 * Implements the calculated R-R interval callback of the ANT+ heart-rate handle. The interval
 * arrives as a BigDecimal and is converted to float, and the zero-heart-rate flag is checked as a
 * separate case.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

class AntHrRrIntervalReceiver implements AntPlusHeartRatePcc.ICalculatedRrIntervalReceiver {
    AntHrConnectReceiver owner;
    int deviceNum;

    @Override
    public void onNewCalculatedRrInterval(long timestamp, EnumSet<EventFlag> flags, BigDecimal rrInterval, AntPlusHeartRatePcc.RrFlag rrFlag) {
        rrInterval.floatValue();
        if (rrFlag == AntPlusHeartRatePcc.RrFlag.HEART_RATE_ZERO_DETECTED) {
            throw null;
        }
        throw null;
    }
}
