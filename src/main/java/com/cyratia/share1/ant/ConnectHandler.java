/*
 * Completes a request for access to an ANT+ sensor. onResultReceived casts the returned handle to
 * the type that kind picks, stores it in the matching AntSensorManager field, and reports
 * "connected" or "connect_failed" under that sensor's category. On success it subscribes listener
 * objects to each event stream; they hold this handler as owner and reach the manager through
 * owner.owner. On failure the handle field is set to null and the device number comes from the
 * scan result. kind is fixed at construction, and the constructor's switch sets the same fields in
 * every branch.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusEnvironmentPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

class ConnectHandler implements AntPluginPcc.IPluginAccessResultReceiver {
    /**
     * Shared manager: onResultReceived writes the connected handle into its per-sensor field and
     * reports through it, and listeners reach it as owner.owner.
     */
    final AntSensorManager owner;
    /**
     * The scan result this request was made for; it is used for the device number on failure, when
     * the code does not read the returned handle.
     */
    final AsyncScanController.AsyncScanResultDeviceInfo deviceInfo;

    /**
     * 0 means temperature, 1 heart rate, 2 bike power, and any other value cadence; only
     * onResultReceived reads it.
     */
    public final int kind;


    public ConnectHandler(AntSensorManager owner, AsyncScanController.AsyncScanResultDeviceInfo deviceInfo, int kind) {
        super();
        this.kind = kind;
        // Every branch assigns the same two final fields, as Java requires on each path, so kind
        // has no effect here beyond being stored.
        switch (kind) {
            case 1: {
                this.owner = owner;
                this.deviceInfo = deviceInfo;
                break;
            }
            case 2: {
                this.owner = owner;
                this.deviceInfo = deviceInfo;
                break;
            }
            case 3: {
                this.owner = owner;
                this.deviceInfo = deviceInfo;
                break;
            }
            default: {
                this.owner = owner;
                this.deviceInfo = deviceInfo;

            }
        }
    }


    @Override  // AntPluginPcc.IPluginAccessResultReceiver
    public void onResultReceived(AntPluginPcc result, RequestAccessResult resultCode, DeviceState initialDeviceState) {
        switch (kind) {

            case 0: {
                // The cast runs before the result check; if the handle is null on a failed
                // request, casting null does not throw, so control reaches the failure branch.
                AntPlusEnvironmentPcc pcc = (AntPlusEnvironmentPcc) result;
                if (resultCode != RequestAccessResult.SUCCESS) {
                    // Setting the field to null on failure means the manager no longer holds a
                    // handle from an earlier connect of this sensor type.
                    owner.temperaturePcc = null;
                    int id = deviceInfo.getAntDeviceNumber();
                    owner.reportDeviceState("ant_temperature", id, "connect_failed", resultCode.toString());
                } else {
                    owner.temperaturePcc = pcc;
                    owner.temperaturePcc.getDeviceName();
                    int id = owner.temperaturePcc.getAntDeviceNumber();

                    // The handle is stored before the report, so the manager's field is already
                    // set when "connected" goes out.
                    owner.reportDeviceState("ant_temperature", id, "connected", initialDeviceState.toString());

                    // TemperatureAndCalibrationListener's a casts its owner to ConnectHandler and its b casts to
                    // AntSensorManager. Because this one is built with a ConnectHandler, a
                    // calibration event through b would throw.
                    owner.temperaturePcc.subscribeTemperatureDataEvent(new TemperatureAndCalibrationListener(this, id));
                }
                break;
            }
            case 1: {
                AntPlusHeartRatePcc pcc = (AntPlusHeartRatePcc) result;
                if (resultCode != RequestAccessResult.SUCCESS) {
                    owner.hrPcc = null;
                    int id = deviceInfo.getAntDeviceNumber();
                    owner.reportDeviceState("ant_hrate", id, "connect_failed", resultCode.toString());
                } else {
                    owner.hrPcc = pcc;
                    owner.hrPcc.getDeviceName();
                    int id = owner.hrPcc.getAntDeviceNumber();

                    owner.reportDeviceState("ant_hrate", id, "connected", initialDeviceState.toString());

                    // Three HeartRateDataListener instances, one per subscription, all share the
                    // same device number; their kind values 0–2 are not stored, so each instance
                    // forwards whichever event it was registered for.
                    owner.hrPcc.subscribeHeartRateDataEvent(new HeartRateDataListener(this, id, 0));
                    owner.hrPcc.subscribeCalculatedRrIntervalEvent(new HeartRateDataListener(this, id, 1));
                    owner.hrPcc.subscribeCumulativeOperatingTimeEvent(new HeartRateDataListener(this, id, 2));
                    // Manufacturer and version events go to a listener whose handlers do nothing.
                    owner.hrPcc.subscribeManufacturerAndSerialEvent(new NoOpDataListener(this, 0));
                    owner.hrPcc.subscribeVersionAndModelEvent(new NoOpDataListener(this, 1));
                }
                break;
            }

            case 2: {
                AntPlusBikePowerPcc pcc = (AntPlusBikePowerPcc) result;
                if (resultCode != RequestAccessResult.SUCCESS) {
                    owner.powerPcc = null;
                    int id = deviceInfo.getAntDeviceNumber();
                    owner.reportDeviceState("ant_power", id, "connect_failed", resultCode.toString());
                } else {
                    owner.powerPcc = pcc;
                    owner.powerPcc.getDeviceName();
                    int id = owner.powerPcc.getAntDeviceNumber();

                    owner.reportDeviceState("ant_power", id, "connected", initialDeviceState.toString());

                    // Power subscriptions mix PowerDataListener, which forwards values or reports
                    // states, with PowerEventListener; in both, the kind numbers only pick
                    // constructor branches that do the same thing.
                    owner.powerPcc.subscribeCalculatedPowerEvent(new PowerDataListener(this, id, 2));
                    owner.powerPcc.subscribeCalculatedTorqueEvent(new PowerDataListener(this, id, 3));
                    // The speed and distance listeners receive owner.wheelCircumference as it is
                    // read at connect time.
                    owner.powerPcc.subscribeCalculatedWheelSpeedEvent(new SpeedListener(this, owner.wheelCircumference, id));
                    owner.powerPcc.subscribeCalculatedWheelDistanceEvent(new DistanceListener(this, owner.wheelCircumference, id));
                    owner.powerPcc.subscribeCalculatedCrankCadenceEvent(new PowerEventListener(this, 5));
                    owner.powerPcc.subscribeInstantaneousCadenceEvent(new PowerDataListener(this, id, 4));
                    owner.powerPcc.subscribeTorqueEffectivenessEvent(new PowerEventListener(this, 6));

                    owner.powerPcc.subscribeMeasurementOutputDataEvent(new PowerEventListener(this, 7));
                    owner.powerPcc.subscribePedalSmoothnessEvent(new PowerEventListener(this, 8));
                    owner.powerPcc.subscribeRawPowerOnlyDataEvent(new PowerEventListener(this, 0));
                    // A calibration message becomes a toast built by PowerEventListener, shown
                    // only while powerTimeOffset is not above zero.
                    owner.powerPcc.subscribeCalibrationMessageEvent(new PowerEventListener(this, 1));
                    // Auto-zero and battery events go to PowerDataListener, which reports them as
                    // "auto_zero" states and as throttled "battery" states.
                    owner.powerPcc.subscribeAutoZeroStatusEvent(new PowerDataListener(this, id, 0));
                    owner.powerPcc.subscribeCrankParametersEvent(new PowerEventListener(this, 2));
                    owner.powerPcc.subscribeBatteryStatusEvent(new PowerDataListener(this, id, 1));
                    owner.powerPcc.subscribeManufacturerIdentificationEvent(new PowerEventListener(this, 3));
                    owner.powerPcc.subscribeProductInformationEvent(new PowerEventListener(this, 4));
                }
                break;
            }

            // Any kind other than 0, 1 or 2 is treated as cadence, so for such a kind the handle
            // is cast to AntPlusBikeCadencePcc.
            default: {
                AntPlusBikeCadencePcc pcc = (AntPlusBikeCadencePcc) result;
                if (resultCode != RequestAccessResult.SUCCESS) {
                    owner.cadencePcc = null;
                    int id = deviceInfo.getAntDeviceNumber();
                    owner.reportDeviceState("ant_cadence", id, "connect_failed", resultCode.toString());
                } else {
                    owner.cadencePcc = pcc;
                    owner.cadencePcc.getDeviceName();
                    int id = owner.cadencePcc.getAntDeviceNumber();

                    owner.reportDeviceState("ant_cadence", id, "connected", initialDeviceState.toString());

                    // Cadence and operating-time events go to SensorDataListener with kinds 0 and
                    // 1, both with the same device number.
                    owner.cadencePcc.subscribeCalculatedCadenceEvent(new SensorDataListener(this, id, 0));
                    owner.cadencePcc.subscribeCumulativeOperatingTimeEvent(new SensorDataListener(this, id, 1));
                }
            }
        }
    }
}
