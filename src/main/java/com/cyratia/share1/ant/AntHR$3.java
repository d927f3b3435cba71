package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

class AntHR$3 implements AsyncScanController.c_2 {
    AntStateBase owner;

    @Override
    public void a(k0.d_2 resultCode) {
        // The message is built but the method throws before anything uses it.
        String s = "HR Search Stop : " + resultCode.toString();
        throw null;
    }

    @Override
    public void d(AsyncScanController.AsyncScanResultDeviceInfo resultDeviceInfo) {
        resultDeviceInfo.a();
        resultDeviceInfo.b();
        // The device id and the second value are read and then dropped before the throw.
        throw null;
    }
}
