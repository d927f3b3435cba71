/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Auto zero status of a power meter.
 */
package com.dsi.ant.plugins.antplus.pcc;

public enum AutoZeroStatus {
    NOT_SUPPORTED, ON, OFF, UNRECOGNIZED
}
