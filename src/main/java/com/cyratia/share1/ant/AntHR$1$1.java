package com.cyratia.share1.ant;

import java.math.BigDecimal;
import java.util.EnumSet;

class AntHR$1$1 implements com.dsi.ant.plugins.antplus.pcc.k_2.c_2 {
    AntHR$1 owner;
    int deviceNum;

    @Override
    public void a(long timestamp, EnumSet<k0.c_2> flags, int beats, long hrEventTime, BigDecimal caloricBurden, com.dsi.ant.plugins.antplus.pcc.k_2.a_2 source) {
        // Every report from this listener ends in throw null, so a call always raises a
        // NullPointerException back to the caller.
        throw null;
    }
}
