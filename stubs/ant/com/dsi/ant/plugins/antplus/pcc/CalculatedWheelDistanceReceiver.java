/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of the distance a power meter's wheel covered.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

public abstract class CalculatedWheelDistanceReceiver {
    protected final BigDecimal wheelCircumference;

    public CalculatedWheelDistanceReceiver(BigDecimal wheelCircumference) {
        this.wheelCircumference = wheelCircumference;
    }

    public abstract void onNewCalculatedWheelDistance(long timestamp, EnumSet<EventFlag> flags, DataSource source, BigDecimal distance);
}
