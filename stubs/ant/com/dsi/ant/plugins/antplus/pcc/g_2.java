/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's wheel speed.
 */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public abstract class g_2 {
    protected final BigDecimal wheelCircumference;

    public g_2(BigDecimal wheelCircumference) {
        this.wheelCircumference = wheelCircumference;
    }

    public abstract void a(long timestamp, EnumSet<k0.c_2> flags, j_2 source, BigDecimal speed);
}
