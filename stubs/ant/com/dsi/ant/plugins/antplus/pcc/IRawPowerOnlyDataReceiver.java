/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's raw power only data (no events in the stand-in).
 */
package com.dsi.ant.plugins.antplus.pcc;

public interface IRawPowerOnlyDataReceiver {
}
