package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.CalculatedWheelDistanceReceiver;
import com.dsi.ant.plugins.antplus.pcc.DataSource;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Records the device's cumulative distance and reports it relative to the manager's zero point.
 */
class DistanceListener extends CalculatedWheelDistanceReceiver {
    final ConnectHandler owner;
    final int deviceIndex;
    
    DistanceListener(ConnectHandler owner, BigDecimal bigDecimal, int index) {
        super(bigDecimal);
        this.owner = owner;
        this.deviceIndex = index;
    }
    
    @Override
    public void onNewCalculatedWheelDistance(long l, EnumSet<EventFlag> eventFlags, DataSource state, BigDecimal bigDecimal) {
        state.toString();
        state.ordinal();

        // Keep the raw total so zeroDistance can later make it the new offset.
        owner.owner.distance = bigDecimal.floatValue();

        // Reports distance since the last zeroDistance; with a total of 1500 and an offset of 1200
        // this reports 300.
        owner.owner.onDistance(deviceIndex, l, owner.owner.distance - owner.owner.distanceOffset);
    }
};
