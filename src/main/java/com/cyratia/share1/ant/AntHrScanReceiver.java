/*
 * Receives asynchronous scan callbacks for heart-rate devices. onSearchStopped gets the result
 * code that ended the search and builds a status line from it, and onSearchResult gets each device
 * the search finds.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

class AntHrScanReceiver implements AsyncScanController.IAsyncScanResultReceiver {
    AntStateBase owner;

    @Override
    public void onSearchStopped(RequestAccessResult resultCode) {
        // The line joins a fixed prefix with the enum name of the result code.
        String s = "HR Search Stop : " + resultCode.toString();
        throw null;
    }

    @Override
    public void onSearchResult(AsyncScanController.AsyncScanResultDeviceInfo resultDeviceInfo) {
        resultDeviceInfo.getAntDeviceNumber();
        resultDeviceInfo.getDeviceDisplayName();
        // The device number and name are read and then dropped before the throw.
        throw null;
    }
}
