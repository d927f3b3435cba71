/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of bike speed/cadence scan results.
 */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public interface IBikeSpdCadAsyncScanResultReceiver {
    void onSearchResult(BikeSpdCadAsyncScanResultDeviceInfo result);

    void onSearchStopped(RequestAccessResult stopped);
}
