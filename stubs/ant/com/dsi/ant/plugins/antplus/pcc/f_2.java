/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of the distance a power meter's wheel covered.
 */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public abstract class f_2 {
    protected final BigDecimal wheelCircumference;

    public f_2(BigDecimal wheelCircumference) {
        this.wheelCircumference = wheelCircumference;
    }

    public abstract void a(long timestamp, EnumSet<k0.c_2> flags, j_2 source, BigDecimal distance);
}
