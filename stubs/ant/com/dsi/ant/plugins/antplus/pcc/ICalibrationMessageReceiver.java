/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's calibration messages.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.util.EnumSet;

public interface ICalibrationMessageReceiver {
    void onNewCalibrationMessage(long timestamp, EnumSet<EventFlag> flags, AntPlusBikePowerPcc.CalibrationMessage message);
}
