package com.cyratia.share1.ant;

import java.util.EnumSet;

class AntHR$1$3 implements l0.h_2.a_2 {
    AntHR$1 owner;
    int deviceNum;

    @Override
    public void b(long timestamp, EnumSet<k0.c_2> flags, long elapsedTime) {
        // Each elapsed-time report raises a NullPointerException here.
        throw null;
    }
}
