package com.cyratia.share1.ant;

class AntHR$2 implements com.dsi.ant.plugins.antplus.pccbase.e_2.a_2 {
    AntStateBase owner;

    @Override
    public void b(k0.b_2 newState) {
        // Every state change reported here raises a NullPointerException.
        throw null;
    }
}
