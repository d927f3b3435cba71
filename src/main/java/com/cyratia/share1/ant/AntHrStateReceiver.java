/*
 * Implements the device-state callback of an ANT+ plugin handle, tied to an AntStateBase owner.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

class AntHrStateReceiver implements AntPluginPcc.IDeviceStateChangeReceiver {
    AntStateBase owner;

    @Override
    public void onDeviceStateChange(DeviceState newState) {
        throw null;
    }
}
