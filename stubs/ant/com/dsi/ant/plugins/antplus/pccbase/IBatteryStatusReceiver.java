/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of battery status.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface IBatteryStatusReceiver {
    void onNewBatteryStatus(long timestamp, EnumSet<EventFlag> flags, long operatingTime, BigDecimal voltage, BatteryStatus status, int resolution,
           int batteries, int batteryId);
}
