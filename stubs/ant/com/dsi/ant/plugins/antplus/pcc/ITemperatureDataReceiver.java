/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a temperature sensor's readings.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface ITemperatureDataReceiver {
    void onNewTemperatureData(long timestamp, EnumSet<EventFlag> flags, BigDecimal current, long count, BigDecimal low24h, BigDecimal high24h);
}
