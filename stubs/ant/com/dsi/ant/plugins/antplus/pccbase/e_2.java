/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Base of a connected sensor.
 */
package com.dsi.ant.plugins.antplus.pccbase;

public abstract class e_2 {
    public interface a_2 {
        void b(k0.b_2 state);
    }

    public interface b_2<T extends e_2> {
        void a(T pcc, k0.d_2 result, k0.b_2 initialState);
    }

    protected final int deviceNumber;
    protected final String name;
    protected k0.b_2 state = k0.b_2.TRACKING;
    protected a_2 stateReceiver;
    protected boolean released = false;

    protected e_2(int deviceNumber, String name) {
        this.deviceNumber = deviceNumber;
        this.name = name;
    }

    public int h() {
        return deviceNumber;
    }

    public k0.b_2 i() {
        return state;
    }

    public String j() {
        return name;
    }

    public void r() {
        released = true;
        state = k0.b_2.CLOSED;
    }

    /** The sensor's state changes (the stand-in's device does this when told to). */
    public void setState(k0.b_2 newState) {
        state = newState;
        if (stateReceiver != null) stateReceiver.b(newState);
    }

    protected static long now() {
        return System.currentTimeMillis();
    }
}
