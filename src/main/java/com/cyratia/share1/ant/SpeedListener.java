/*
 * Receives the wheel speed the ANT+ plugin calculates from the given circumference and forwards it
 * to the manager reached through the ConnectHandler, converted from km/h to m/s.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.CalculatedWheelSpeedReceiver;
import com.dsi.ant.plugins.antplus.pcc.DataSource;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

class SpeedListener extends CalculatedWheelSpeedReceiver {
    final ConnectHandler owner;
    final int deviceIndex;
    
    SpeedListener(ConnectHandler owner, BigDecimal wheelCircumference, int index) {
        super(wheelCircumference);
        this.owner = owner;
        this.deviceIndex = index;
    }
    
    @Override
    public void onNewCalculatedWheelSpeed(long timestamp, EnumSet<EventFlag> eventFlags, DataSource dataSource, BigDecimal speed) {
        dataSource.toString();
        dataSource.ordinal();

        // Example: 36 km/h reaches onSpeed as 36 / 3.6 = 10 m/s.
        float v = speed.floatValue();

        // Convert km/h to m/s
        // 1 km/h = 0.27777778 m/s
        owner.owner.onSpeed(deviceIndex, timestamp, v/3.6f);
    }
};
