/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's crank cadence.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface ICalculatedCrankCadenceReceiver {
    void onNewCalculatedCrankCadence(long timestamp, EnumSet<EventFlag> flags, DataSource source, BigDecimal period);
}
