/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Base of a connected sensor.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AntPluginPcc {
    public interface IDeviceStateChangeReceiver {
        void onDeviceStateChange(DeviceState state);
    }

    public interface IPluginAccessResultReceiver<T extends AntPluginPcc> {
        void onResultReceived(T pcc, RequestAccessResult result, DeviceState initialState);
    }

    protected final int deviceNumber;
    protected final String name;
    protected DeviceState state = DeviceState.TRACKING;
    protected IDeviceStateChangeReceiver stateReceiver;
    protected boolean released = false;

    protected AntPluginPcc(int deviceNumber, String name) {
        this.deviceNumber = deviceNumber;
        this.name = name;
    }

    public int getAntDeviceNumber() {
        return deviceNumber;
    }

    public DeviceState getCurrentDeviceState() {
        return state;
    }

    public String getDeviceName() {
        return name;
    }

    public void releaseAccess() {
        released = true;
        state = DeviceState.CLOSED;
    }

    /** The sensor's state changes (the stand-in's device does this when told to). */
    public void setState(DeviceState newState) {
        state = newState;
        if (stateReceiver != null) stateReceiver.onDeviceStateChange(newState);
    }

    protected static long now() {
        return System.currentTimeMillis();
    }
}
