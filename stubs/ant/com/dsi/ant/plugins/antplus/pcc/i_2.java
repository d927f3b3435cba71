/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Crank length setting of a power meter.
 */
package com.dsi.ant.plugins.antplus.pcc;

public class i_2 {
    final int value;

    i_2(int value) {
        this.value = value;
    }

    public static i_2 i(int value) {
        return new i_2(value);
    }

    public int a() {
        return value;
    }
}
