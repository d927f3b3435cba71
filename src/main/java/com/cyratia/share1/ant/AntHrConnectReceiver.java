/*
 * Receives the outcome of a request for access to an ANT+ heart-rate device: the returned plugin
 * handle is cast to the heart-rate handle type, and the result code is turned into text.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

class AntHrConnectReceiver implements AntPluginPcc.IPluginAccessResultReceiver {
    AntStateBase owner;
    AsyncScanController.AsyncScanResultDeviceInfo deviceInfo;

    @Override
    public void onResultReceived(AntPluginPcc pcc, RequestAccessResult resultCode, DeviceState initialDeviceState) {
        // The cast fails with ClassCastException if the connected handle is not an AntPlusHeartRatePcc.
        AntPlusHeartRatePcc hrPcc = (AntPlusHeartRatePcc) pcc;
        resultCode.toString();
        throw null;
    }
}
