package com.cyratia.share1.ant;

import java.util.EnumSet;

class AntHR$1$4 implements l0.h_2.b_2 {
    AntHR$1 owner;

    /**
     * Both calorie counts are ignored and the call returns normally.
     */
    @Override
    public void a(long timestamp, EnumSet<k0.c_2> flags, int calories_a, int calories_b) {

    }
}
