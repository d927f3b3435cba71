package com.cyratia.share1.ant;

import java.util.EnumSet;

class AntHR$1$5 implements l0.h_2.c_2 {
    AntHR$1 owner;

    /**
     * All three calorie counts are ignored and the call returns normally.
     */
    @Override
    public void b(long timestamp, EnumSet<k0.c_2> flags, int calories_a, int calories_b, int calories_c) {

    }
}
