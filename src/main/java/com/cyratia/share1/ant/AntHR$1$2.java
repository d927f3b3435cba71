package com.cyratia.share1.ant;

import java.math.BigDecimal;
import java.util.EnumSet;

class AntHR$1$2 implements com.dsi.ant.plugins.antplus.pcc.k_2.b_2 {
    AntHR$1 owner;
    int deviceNum;

    @Override
    public void c(long timestamp, EnumSet<k0.c_2> flags, BigDecimal calories, com.dsi.ant.plugins.antplus.pcc.k_2.d_2 status) {
        // The float value is computed and then discarded.
        calories.floatValue();
        // Both branches throw, so the zero-detected check makes no difference to how the call
        // ends.
        if (status == com.dsi.ant.plugins.antplus.pcc.k_2.d_2.HEART_RATE_ZERO_DETECTED) {
            throw null;
        }
        throw null;
    }
}
