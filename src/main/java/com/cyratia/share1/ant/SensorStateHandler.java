package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

/**
 * Kind 0 to 3 select the scan stream (temperature, heart rate, power, cadence) and 4 to 7 select
 * the device-state stream; every other value falls through to cadence.
 */
class SensorStateHandler implements AsyncScanController.c_2, l0.b_2, com.dsi.ant.plugins.antplus.pccbase.e_2.a_2 {

    final AntSensorManager owner;

    public SensorStateHandler(AntSensorManager owner, int kind) {
        super();
        this.owner = owner;
        this.kind = kind;
    }

    public final int kind;

    @Override // com.dsi.ant.plugins.antplus.pccbase.AsyncScanController.c_2
    public void a(k0.d_2 result) {
        // A stopped scan clears its controller so that a new scan can be started; any kind other
        // than 0 to 2 is treated as cadence.
        switch (kind) {
            case 0:
        owner.reportDeviceState("ant_temperature", 0, "stopped", result.toString());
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

    @Override // com.dsi.ant.plugins.antplus.pccbase.AsyncScanController.c_2
    public void d(AsyncScanController.AsyncScanResultDeviceInfo deviceInfo) {
        // A device is recorded and reported only the first time its id shows up, which keeps
        // repeated scan results out of the device lists.
        int id = deviceInfo.a();
        deviceInfo.b();
        switch (kind) {
            case 0: {
                int count = 0;
                for (AsyncScanController.AsyncScanResultDeviceInfo device : owner.temperatureDevices) {
                    if (device.a() == id)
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
                    if (hrDevice.a() == id)
                        count++;
                }
                if (count <= 0) {
                    owner.hrDevices.add(deviceInfo);
                    owner.reportDeviceState("ant_hrate", id, "device", "");
                }
                break;
            }
            // Every kind other than 0 and 1, cadence included, lands in the power list here.
            // Cadence devices found by scanning arrive through c.
            default: {
                int count = 0;
                for (AsyncScanController.AsyncScanResultDeviceInfo powerDevice : owner.powerDevices) {
                    if (powerDevice.a() == id)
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

    @Override // l0.b_2
    public void c(l0.a_2 deviceFoundEvent) {
        // This is the same first-sighting check as in d, but for the cadence list.
        int id = deviceFoundEvent.a.a();
        deviceFoundEvent.a.b();
        int count = 0;
        for (AsyncScanController.AsyncScanResultDeviceInfo cadenceDevice : owner.cadenceDevices) {
            if (cadenceDevice.a() == id)
                count++;
        }
        if (count <= 0) {
            owner.cadenceDevices.add(deviceFoundEvent.a);
            owner.reportDeviceState("ant_cadence", id, "device", "");
        }
    }

    @Override  // com.dsi.ant.plugins.antplus.pccbase.e_2.a_2
    public void b(k0.b_2 state) {
        // The id is read before the DEAD check, because the handle is cleared afterward; after the
        // handle has been cleared, a second state report throws a NullPointerException on h().
        switch (kind) {
            case 4: {
                int id = owner.temperaturePcc.h();
                // On DEAD the handle is released with r() and then dropped, so a later connect
                // starts from null.
                if (state == k0.b_2.DEAD) {
                    if (owner.temperaturePcc != null)
                        owner.temperaturePcc.r();
                    owner.temperaturePcc = null;
                }
                owner.reportDeviceState("ant_temperature", id, "state", state.toString());
                break;
            }
            case 5: {
                int id = owner.hrPcc.h();
                if (state == k0.b_2.DEAD) {
                    if (owner.hrPcc != null)
                        owner.hrPcc.r();
                    owner.hrPcc = null;
                }
                owner.reportDeviceState("ant_hrate", id, "state", state.toString());
                break;
            }
            case 6: {
                int id = owner.powerPcc.h();
                if (state == k0.b_2.DEAD) {
                    if (owner.powerPcc != null)
                        owner.powerPcc.r();
                    owner.powerPcc = null;
                }
                owner.reportDeviceState("ant_power", id, "state", state.toString());
                break;
            }
            default: {
                int id = owner.cadencePcc.h();
                if (state == k0.b_2.DEAD) {
                    if (owner.cadencePcc != null)
                        owner.cadencePcc.r();
                    owner.cadencePcc = null;
                }
                owner.reportDeviceState("ant_cadence", id, "state", state.toString());
            }
        }
    }

}
