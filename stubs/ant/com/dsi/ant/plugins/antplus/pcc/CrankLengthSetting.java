/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Crank length setting of a power meter.
 */
package com.dsi.ant.plugins.antplus.pcc;

public class CrankLengthSetting {
    final int value;

    CrankLengthSetting(int value) {
        this.value = value;
    }

    public static CrankLengthSetting getValueFromInt(int value) {
        return new CrankLengthSetting(value);
    }

    public int getIntValue() {
        return value;
    }
}
