package com.cyratia.share1.ant;

import java.util.EnumSet;

/**
 * Both callbacks accept the data and discard it, and the kind argument is ignored.
 */
class NoOpDataListener implements l0.h_2.b_2, l0.h_2.c_2 {

    public NoOpDataListener(ConnectHandler owner, int kind) {
        super();
    }

    @Override
    public void a(long timestamp, EnumSet<k0.c_2> flags, int first, int second) {

    }

    @Override
    public void b(long timestamp, EnumSet<k0.c_2> flags, int first, int second, int third) {

    }
}
