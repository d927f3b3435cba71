/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Battery status of a sensor.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum BatteryStatus {
    NEW, GOOD, OK, LOW, CRITICAL, INVALID, UNRECOGNIZED
}
