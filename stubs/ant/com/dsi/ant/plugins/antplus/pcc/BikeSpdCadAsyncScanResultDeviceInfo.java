/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. A bike speed/cadence scan result.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

public class BikeSpdCadAsyncScanResultDeviceInfo {
    public final AsyncScanController.AsyncScanResultDeviceInfo resultInfo;

    public BikeSpdCadAsyncScanResultDeviceInfo(AsyncScanController.AsyncScanResultDeviceInfo info) {
        resultInfo = info;
    }
}
