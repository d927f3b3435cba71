/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a cadence sensor's cadence.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface ICalculatedCadenceReceiver {
    void onNewCalculatedCadence(long timestamp, EnumSet<EventFlag> flags, BigDecimal cadence);
}
