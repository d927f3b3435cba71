/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's crank parameters.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.util.EnumSet;

public interface ICrankParametersReceiver {
    void onNewCrankParameters(long timestamp, EnumSet<EventFlag> flags, AntPlusBikePowerPcc.CrankParameters parameters);
}
