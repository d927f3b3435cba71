/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Source of a power meter's value.
 */
package com.dsi.ant.plugins.antplus.pcc;

public enum DataSource {
    POWER_ONLY_DATA, TORQUE_DATA, WHEEL_TORQUE_DATA, CRANK_TORQUE_DATA, CTF_DATA, INVALID, UNRECOGNIZED
}
