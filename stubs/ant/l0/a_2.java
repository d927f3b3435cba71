/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. A bike speed/cadence scan result.
 */
package l0;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

public class a_2 {
    public final AsyncScanController.AsyncScanResultDeviceInfo a;

    public a_2(AsyncScanController.AsyncScanResultDeviceInfo info) {
        a = info;
    }
}
