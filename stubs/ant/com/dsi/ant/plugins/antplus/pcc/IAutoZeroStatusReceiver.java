/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's auto zero status.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.util.EnumSet;

public interface IAutoZeroStatusReceiver {
    void onNewAutoZeroStatus(long timestamp, EnumSet<EventFlag> flags, AutoZeroStatus status);
}
