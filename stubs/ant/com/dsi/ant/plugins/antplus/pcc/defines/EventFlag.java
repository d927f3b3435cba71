/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Flags of a received data event.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum EventFlag {
    UNRECOGNIZED
}
