/*
 * Handles scan and device-state callbacks for four ANT+ sensor types on behalf of
 * AntSensorManager, with kind choosing temperature, heart rate, power or cadence. A search result
 * is added to the matching device list only the first time a device number is seen, and is
 * announced with a "device" report. A stopped search is reported and its scan controller field
 * cleared. Device-state changes are reported under "state", and a DEAD state also releases and
 * clears the matching handle. Bike speed/cadence scans deliver through the second onSearchResult,
 * which works only on the cadence list.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.BikeSpdCadAsyncScanResultDeviceInfo;
import com.dsi.ant.plugins.antplus.pcc.IBikeSpdCadAsyncScanResultReceiver;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

class SensorStateHandler implements AsyncScanController.IAsyncScanResultReceiver, IBikeSpdCadAsyncScanResultReceiver, AntPluginPcc.IDeviceStateChangeReceiver {

    /**
     * The manager whose device lists, scan controllers and handles these callbacks update and
     * report through.
     */
    final AntSensorManager owner;

    public SensorStateHandler(AntSensorManager owner, int kind) {
        super();
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Scan callbacks use 0 for temperature, 1 for heart rate and 2 for power; state callbacks use
     * 4, 5 and 6 for the same sensors; other values fall into each switch's default.
     */
    public final int kind;

    @Override // AsyncScanController.IAsyncScanResultReceiver
    public void onSearchStopped(RequestAccessResult result) {
        switch (kind) {
            case 0:
        // A stopped search concerns no single device, so device number 0 is reported.
        owner.reportDeviceState("ant_temperature", 0, "stopped", result.toString());
        // Clearing the controller field records in the manager that the temperature scan has
        // ended; the other cases do the same for their own scans.
        owner.temperatureScanController = null;
                break;

            case 1:
        owner.reportDeviceState("ant_hrate", 0, "stopped", result.toString());
        owner.hrScanController = null;
                break;
            case 2:
        owner.reportDeviceState("ant_power", 0, "stopped", result.toString());
        owner.powerScanController = null;
                break;
            default:
        owner.reportDeviceState("ant_cadence", 0, "stopped", result.toString());
        owner.cadenceScanController = null;
                break;
        }
    }

    @Override // AsyncScanController.IAsyncScanResultReceiver
    public void onSearchResult(AsyncScanController.AsyncScanResultDeviceInfo deviceInfo) {
        // The device number is both the key for spotting repeats and the id used in the report.
        int id = deviceInfo.getAntDeviceNumber();
        deviceInfo.getDeviceDisplayName();
        switch (kind) {
            case 0: {
                // Earlier entries with the same number are counted, and a count of zero means a
                // first sighting. With a list holding 12 and 40, a result for 40 is ignored, while
                // one for 55 is added and reported as "device" with an empty value.
                int count = 0;
                for (AsyncScanController.AsyncScanResultDeviceInfo device : owner.temperatureDevices) {
                    if (device.getAntDeviceNumber() == id)
                        count++;
                }
                if (count <= 0) {
                    owner.temperatureDevices.add(deviceInfo);
                    owner.reportDeviceState("ant_temperature", id, "device", "");
                }
                break;
            }

            case 1: {
                int count = 0;
                for (AsyncScanController.AsyncScanResultDeviceInfo hrDevice : owner.hrDevices) {
                    if (hrDevice.getAntDeviceNumber() == id)
                        count++;
                }
                if (count <= 0) {
                    owner.hrDevices.add(deviceInfo);
                    owner.reportDeviceState("ant_hrate", id, "device", "");
                }
                break;
            }
            // Every kind other than 0 and 1, cadence included, lands in the power list here.
            // Cadence devices found by scanning arrive through the other onSearchResult.
            default: {
                int count = 0;
                for (AsyncScanController.AsyncScanResultDeviceInfo powerDevice : owner.powerDevices) {
                    if (powerDevice.getAntDeviceNumber() == id)
                        count++;
                }
                if (count <= 0) {
                    owner.powerDevices.add(deviceInfo);
                    owner.reportDeviceState("ant_power", id, "device", "");
                }
                break;
            }

        }


    }

    @Override // IBikeSpdCadAsyncScanResultReceiver
    public void onSearchResult(BikeSpdCadAsyncScanResultDeviceInfo deviceFoundEvent) {
        // This is the same first-sighting check as above, but for the cadence list.
        int id = deviceFoundEvent.resultInfo.getAntDeviceNumber();
        deviceFoundEvent.resultInfo.getDeviceDisplayName();
        int count = 0;
        for (AsyncScanController.AsyncScanResultDeviceInfo cadenceDevice : owner.cadenceDevices) {
            if (cadenceDevice.getAntDeviceNumber() == id)
                count++;
        }
        if (count <= 0) {
            // The inner resultInfo is stored, so cadenceDevices holds the same element type as the
            // other device lists.
            owner.cadenceDevices.add(deviceFoundEvent.resultInfo);
            owner.reportDeviceState("ant_cadence", id, "device", "");
        }
    }

    @Override  // AntPluginPcc.IDeviceStateChangeReceiver
    public void onDeviceStateChange(DeviceState state) {
        // The id is read before the DEAD check, because the handle is cleared afterward; after the
        // handle has been cleared, a second state report throws a NullPointerException on getAntDeviceNumber().
        switch (kind) {
            case 4: {
                int id = owner.temperaturePcc.getAntDeviceNumber();
                // On DEAD the handle is released with releaseAccess() and then dropped, so a later connect
                // starts from null.
                if (state == DeviceState.DEAD) {
                    if (owner.temperaturePcc != null)
                        owner.temperaturePcc.releaseAccess();
                    owner.temperaturePcc = null;
                }
                // The report uses the id captured before the DEAD check, so it still names the
                // device after the handle is dropped.
                owner.reportDeviceState("ant_temperature", id, "state", state.toString());
                break;
            }
            case 5: {
                int id = owner.hrPcc.getAntDeviceNumber();
                if (state == DeviceState.DEAD) {
                    if (owner.hrPcc != null)
                        owner.hrPcc.releaseAccess();
                    owner.hrPcc = null;
                }
                owner.reportDeviceState("ant_hrate", id, "state", state.toString());
                break;
            }
            case 6: {
                int id = owner.powerPcc.getAntDeviceNumber();
                if (state == DeviceState.DEAD) {
                    if (owner.powerPcc != null)
                        owner.powerPcc.releaseAccess();
                    owner.powerPcc = null;
                }
                owner.reportDeviceState("ant_power", id, "state", state.toString());
                break;
            }
            // Kind 7, or any value other than 4–6, is treated as cadence.
            default: {
                int id = owner.cadencePcc.getAntDeviceNumber();
                if (state == DeviceState.DEAD) {
                    if (owner.cadencePcc != null)
                        owner.cadencePcc.releaseAccess();
                    owner.cadencePcc = null;
                }
                owner.reportDeviceState("ant_cadence", id, "state", state.toString());
            }
        }
    }

}
