/*
 * Receives the distance the ANT+ plugin calculates from the given wheel circumference and forwards
 * it to the manager reached through the ConnectHandler, relative to that manager's distanceOffset.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.CalculatedWheelDistanceReceiver;
import com.dsi.ant.plugins.antplus.pcc.DataSource;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

class DistanceListener extends CalculatedWheelDistanceReceiver {
    final ConnectHandler owner;
    final int deviceIndex;
    
    DistanceListener(ConnectHandler owner, BigDecimal wheelCircumference, int index) {
        super(wheelCircumference);
        this.owner = owner;
        this.deviceIndex = index;
    }
    
    @Override
    public void onNewCalculatedWheelDistance(long timestamp, EnumSet<EventFlag> eventFlags, DataSource dataSource, BigDecimal distance) {
        dataSource.toString();
        dataSource.ordinal();

        // The raw value is stored first so zeroDistance can capture it; a raw 250.0 with offset
        // 200.0 reaches onDistance as 50.0.
        owner.owner.distance = distance.floatValue();

        owner.owner.onDistance(deviceIndex, timestamp, owner.owner.distance - owner.owner.distanceOffset);
    }
};
