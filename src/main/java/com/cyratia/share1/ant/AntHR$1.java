package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

class AntHR$1 implements com.dsi.ant.plugins.antplus.pccbase.e_2.b_2 {
    AntStateBase owner;
    AsyncScanController.AsyncScanResultDeviceInfo deviceInfo;

    @Override
    public void a(com.dsi.ant.plugins.antplus.pccbase.e_2 pcc, k0.d_2 resultCode, k0.b_2 initialDeviceState) {
        // The cast fails with ClassCastException if the connected handle is not the k_2 type.
        com.dsi.ant.plugins.antplus.pcc.k_2 hrPcc = (com.dsi.ant.plugins.antplus.pcc.k_2) pcc;
        resultCode.toString();
        // The call always ends in a NullPointerException, whatever the result code is.
        throw null;
    }
}
