/*
 * Manages ANT+ sensors of four kinds (environment/temperature, heart rate, bike power and bike
 * cadence) for a subclass that receives every result through the abstract callbacks. Each kind
 * follows the same cycle. A start…Scan method opens an async scan controller and empties that
 * kind's list of found devices. A connect…Device method looks a device number up in that list and
 * asks the controller for access. The disconnect and stop methods release the device and close the
 * controller. The Pcc and scan-controller fields are the shared state that reportStatus reads to
 * tell connected, stopped and scanning apart. The listeners in this package write back into the
 * timing and distance fields.
 */
package com.cyratia.share1.ant;

import android.content.Context;
import android.widget.Toast;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusEnvironmentPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;

public abstract class AntSensorManager {
    /**
     * The four Pcc fields are null while no device is connected; reportStatus, the disconnect
     * methods, manualCalibrate and setAutoZero all test them for null to decide what to do.
     */
    AntPlusEnvironmentPcc temperaturePcc = null;
    /**
     * The scan controllers are null when no scan is running; each connect method calls
     * requestDeviceAccess on its kind's controller.
     */
    AsyncScanController<AntPlusEnvironmentPcc> temperatureScanController = null;
    
    AntPlusHeartRatePcc hrPcc = null;
    AsyncScanController<AntPlusHeartRatePcc> hrScanController = null;
    
    AntPlusBikePowerPcc powerPcc = null;
    AsyncScanController<AntPlusBikePowerPcc> powerScanController = null;

    AntPlusBikeCadencePcc cadencePcc = null;
    AsyncScanController<AntPlusBikeCadencePcc> cadenceScanController = null;

    /**
     * Built from a string so the BigDecimal holds exactly 2.07; DistanceListener and SpeedListener
     * both take a BigDecimal circumference in their constructors.
     */
    BigDecimal wheelCircumference = new BigDecimal("2.07");

    /**
     * Counts constructions across all managers in the process; the counter is incremented before
     * being copied, so the first manager gets instanceId 1.
     */
    static int instanceCount = 0;
    /**
     * Sent as the device number with the "scanning" state, so reports from different managers can
     * be told apart.
     */
    int instanceId;
    
    /**
     * id names the sensor kind (ant_temperature, ant_hrate, ant_power, ant_cadence). device is an
     * ANT device number, this manager's instanceId while scanning, or 0 when there is none. States
     * sent by this class are error, scanning, connected, stopped, disconnected, auto_zero_on and
     * auto_zero_off, and SensorDataListener sends battery. data carries extra text, such as an
     * exception string, which may be null.
     */
    public abstract void reportDeviceState(String id, int device, String state, String data);
    public abstract void onInstantaneousCadence(int deviceIndex, long timestamp, float cadence);
    public abstract void onPedalPower(int deviceIndex, long timestamp, float power);
    public abstract void onTorque(int deviceIndex, long timestamp, float torque);
    /**
     * Receives from DistanceListener the raw distance minus distanceOffset.
     */
    public abstract void onDistance(int deviceIndex, long timestamp, float distance);
    /**
     * Receives from SpeedListener the receiver's km/h value divided by 3.6.
     */
    public abstract void onSpeed(int deviceIndex, long timestamp, float speed);
    public abstract void onRrInterval(int deviceIndex, long timestamp, float rrInterval);
    public abstract void onTemperature(int deviceIndex, long timestamp, float temperature);
    /**
     * Receives from SensorDataListener the calculated cadence as a float.
     */
    public abstract void onCadenceData(int deviceIndex, long timestamp, float cadence);
    public abstract void onHeartRate(int deviceIndex, long timestamp, int heartRate, long beatCount);
    
    // reset to zero when a manual calibration starts
    long calibrationCounter = 0;

    // start with a timeoffset of zero.
    // reset this when we manually reconnect.
    long hrTimeOffset = 0;
    /**
     * Zeroed by connectPowerDevice each time a power device is looked up successfully, as
     * hrTimeOffset is for heart rate.
     */
    long powerTimeOffset = 0;
   
    /**
     * Operating time of the last cadence battery report; SensorDataListener skips reports until
     * operating time reaches this value plus cadenceReportInterval.
     */
    long lastCadenceTime = 0;
    
    /**
     * Seconds of operating time between cadence battery reports; after a report at 600 the next
     * goes out at 900 or later.
     */
    long cadenceReportInterval = 300;

    /**
     * Minimum gap between heart rate and power battery reports, in the operating time's seconds.
     */
    long reportInterval = 300;

    /**
     * Set by zeroDistance to the current raw distance, so later reports are relative to it:
     * zeroing at 1523.4 makes a later 1530.0 arrive at onDistance as 6.6.
     */
    float distanceOffset = 0;
    /**
     * Last raw distance written by DistanceListener, before the offset is taken off.
     */
    float distance = 0;

    Context context;
    /**
     * Found devices per kind; this class only clears them, on every scan start and stop, and the
     * connect methods search them by ANT device number.
     */
    ArrayList<AsyncScanController.AsyncScanResultDeviceInfo> temperatureDevices;
    ArrayList<AsyncScanController.AsyncScanResultDeviceInfo> hrDevices;
    ArrayList<AsyncScanController.AsyncScanResultDeviceInfo> powerDevices;
    ArrayList<AsyncScanController.AsyncScanResultDeviceInfo> cadenceDevices;
    
    public AntSensorManager(Context c) {
        context = c;
        instanceCount++;
        instanceId = instanceCount;

        temperatureDevices = new ArrayList<AsyncScanController.AsyncScanResultDeviceInfo>();
        hrDevices = new ArrayList<AsyncScanController.AsyncScanResultDeviceInfo>();
        powerDevices = new ArrayList<AsyncScanController.AsyncScanResultDeviceInfo>();
        cadenceDevices = new ArrayList<AsyncScanController.AsyncScanResultDeviceInfo>();
    }

    /**
     * Restarts the environment scan from scratch: any existing controller first has its device
     * released and is closed, so repeated calls leave only one scan open. The device list is
     * emptied so results from the old scan cannot be connected.
     */
    public void startTemperatureScan() {
        String errorString = null;

        if( temperatureScanController != null ) {
            disconnectTemperature();
            temperatureScanController.closeScanController();
            temperatureScanController = null;
        }

        temperatureDevices.clear();
        // Handler index 0 marks temperature scan results; the heart rate, power and cadence scans
        // use 1, 2 and 3, and the connect methods use 4 to 7 in the same kind order.
        SensorStateHandler stateHandler = new SensorStateHandler(this, 0);

        // async-wait for PCC status to come back
        temperatureScanController = null;
        try {
            temperatureScanController = AntPlusEnvironmentPcc.requestAsyncScanController(context, 0, stateHandler);
        } catch (Exception e) {
            errorString = e.toString();
        }

        // The controller is null if the request threw or returned null; either way an error is
        // reported with device 0 and the exception text, which is null when nothing was thrown.
        if( temperatureScanController == null ){
            reportDeviceState("ant_temperature", 0, "error", errorString);
        } else {
            reportDeviceState("ant_temperature", instanceId, "scanning", "");
        }
    }

    /**
     * Same sequence as startTemperatureScan for heart rate monitors, reported under ant_hrate.
     */
    public void startHeartRateScan() {
        String errorString = null;

        if( hrScanController != null ) {
            disconnectHeartRate();
            hrScanController.closeScanController();
            hrScanController = null;
        }

        hrDevices.clear();
        SensorStateHandler stateHandler = new SensorStateHandler(this, 1);

        // async-wait for PCC status to come back
        hrScanController = null;
        try {
            hrScanController = AntPlusHeartRatePcc.requestAsyncScanController(context, 0, stateHandler);
        } catch (Exception e) {
            errorString = e.toString();
        }

        if( hrScanController == null ){
            reportDeviceState("ant_hrate", 0, "error", errorString);
        } else {
            reportDeviceState("ant_hrate", instanceId, "scanning", "");
        }
    }

    /**
     * Power counterpart of startTemperatureScan, reported under ant_power.
     */
    public void startPowerScan() {
        String errorString = null;

        if( powerScanController != null ) {
            disconnectPower();
            powerScanController.closeScanController();
            powerScanController = null;
        }
        powerDevices.clear();
        SensorStateHandler stateHandler = new SensorStateHandler(this, 2);

        // async-wait for PCC status to come back
        powerScanController = null;
        try {
            powerScanController = AntPlusBikePowerPcc.requestAsyncScanController(context, 0, stateHandler);
        } catch (Exception e) {
            errorString = e.toString();
        }

        if( powerScanController == null ){
            reportDeviceState("ant_power", 0, "error", errorString);
        } else {
            reportDeviceState("ant_power", instanceId, "scanning", "");
        }
    }


    /**
     * what selects temp, hrate, power, cadence or all. The checks are independent, so "all" starts
     * the four scans in that order and any other string starts none. A null argument throws
     * NullPointerException from equals.
     */
    public void startScan(String what) {
        if( what.equals("temp") || what.equals("all") ){
            startTemperatureScan();
        }
        if( what.equals("hrate") || what.equals("all") ){
            startHeartRateScan();
        }
        if( what.equals("power") || what.equals("all") ){
            startPowerScan();
        }
        if( what.equals("cadence") || what.equals("all") ){
            startCadenceScan();
        }
    }

    /**
     * Cadence counterpart of startTemperatureScan, reported under ant_cadence.
     */
    public void startCadenceScan() {
        String errorString = null;

        if( cadenceScanController != null ) {
            disconnectCadence();
            cadenceScanController.closeScanController();
            cadenceScanController = null;
        }
        cadenceDevices.clear();
        SensorStateHandler stateHandler = new SensorStateHandler(this, 3);

        // async-wait for PCC status to come back
        cadenceScanController = null;
        try {
            cadenceScanController = AntPlusBikeCadencePcc.requestAsyncScanController(context, 0, stateHandler);
        } catch (Exception e) {
            errorString = e.toString();
        }

        if( cadenceScanController == null ){
            reportDeviceState("ant_cadence", 0, "error", errorString);
        } else {
            reportDeviceState("ant_cadence", instanceId, "scanning", "");
        }
    }

    
    /**
     * For each selected kind, releases the connected device (which reports disconnected), closes
     * the controller if there is one and clears the device list. It takes the same keywords as
     * startScan, and on a kind that is not running it only resets fields that are already null.
     */
    public void stopScan(String what) {
        if( what.equals("temp") || what.equals("all") ) {
            disconnectTemperature();
            if (temperatureScanController != null) {
                temperatureScanController.closeScanController();
            }
            temperatureScanController = null;
            temperatureDevices.clear();
        }
        if( what.equals("hrate") || what.equals("all") ) {
            disconnectHeartRate();
            if (hrScanController != null) {
                hrScanController.closeScanController();
            }
            hrScanController = null;
            hrDevices.clear();
        }
        if( what.equals("power") || what.equals("all") ) {
            disconnectPower();
            if (powerScanController != null) {
                powerScanController.closeScanController();
            }
            powerScanController = null;
            powerDevices.clear();
        }
        if( what.equals("cadence") || what.equals("all") ) {
            disconnectCadence();
            if (cadenceScanController != null) {
                cadenceScanController.closeScanController();
            }
            cadenceScanController = null;
            cadenceDevices.clear();
        }
    }

    /**
     * Heart-rate-only form of stopScan("hrate"); stopPowerScan and stopCadenceScan below do the
     * same for their kinds.
     */
    public void stopHeartRateScan() {
        disconnectHeartRate();
        if (hrScanController != null) {
            hrScanController.closeScanController();
        }
        hrScanController = null;
        hrDevices.clear();
    }


    public void stopPowerScan() {
        disconnectPower();
        if (powerScanController != null) {
            powerScanController.closeScanController();
        }
        powerScanController = null;
        powerDevices.clear();
    }

    public void stopCadenceScan() {
        disconnectCadence();
        if (cadenceScanController != null) {
            cadenceScanController.closeScanController();
        }
        cadenceScanController = null;
        cadenceDevices.clear();
    }
    

    /**
     * For each kind, a connected device is reported with its device number and the text of its
     * current device state. Without a device, a null controller means stopped. A live controller
     * instead triggers a full scan restart, which closes the old controller, empties the
     * found-device list and reports scanning or error.
     */
    public void reportStatus() {
        if( temperaturePcc != null ) {
            reportDeviceState("ant_temperature", temperaturePcc.getAntDeviceNumber(), "connected", temperaturePcc.getCurrentDeviceState().toString());
        } else {
            if( temperatureScanController == null ) {
                reportDeviceState("ant_temperature", 0, "stopped", "");
            } else {
                startTemperatureScan();
            }
        }

        if( hrPcc != null ) {
            reportDeviceState("ant_hrate", hrPcc.getAntDeviceNumber(), "connected", hrPcc.getCurrentDeviceState().toString());
        } else {
            if( hrScanController == null ) {
                reportDeviceState("ant_hrate", 0, "stopped", "");
            } else {
                startHeartRateScan();
            }
        }

        if( powerPcc != null ) {
            reportDeviceState("ant_power", powerPcc.getAntDeviceNumber(), "connected", powerPcc.getCurrentDeviceState().toString());
        } else {
            if( powerScanController == null ) {
                reportDeviceState("ant_power", 0, "stopped", "");
            } else {
                startPowerScan();
            }
        }

        if( cadencePcc != null ) {
            reportDeviceState("ant_cadence", cadencePcc.getAntDeviceNumber(), "connected", cadencePcc.getCurrentDeviceState().toString());
        } else {
            if( cadenceScanController == null ) {
                reportDeviceState("ant_cadence", 0, "stopped", "");
            } else {
                startCadenceScan();
            }
        }
    }

    /**
     * serverDeviceId must be a decimal device number, or Integer.parseInt throws
     * NumberFormatException. The whole list is walked, so if two results share a number the last
     * one wins. A number not in the list does nothing and reports nothing.
     */
    public void connectCadenceDevice( String serverDeviceId ) {
        int requestedDeviceId = Integer.parseInt(serverDeviceId);
        
        AsyncScanController.AsyncScanResultDeviceInfo deviceInfo = null;
        for(int i=0; i<cadenceDevices.size(); i++){
            AsyncScanController.AsyncScanResultDeviceInfo info = cadenceDevices.get(i);
            if( info.getAntDeviceNumber() == requestedDeviceId ){
                deviceInfo = info;
            }
        }
        if( deviceInfo != null ) {
            // Reset before the request so the previous device's operating time cannot hold back
            // the new device's battery reports.
            lastCadenceTime = 0;
            // No connect request is made when isAlreadyConnected() is true for the result.
            if( ! deviceInfo.isAlreadyConnected() ){
                // ConnectHandler index 3 ties the access result to cadence, and state handler
                // index 7 is the cadence entry of the connect range 4 to 7.
                ConnectHandler createHandler = new ConnectHandler(this, deviceInfo, 3);
                SensorStateHandler stateHandler = new SensorStateHandler(this, 7);
                try {
                    // The cast through the raw receiver type lets the one ConnectHandler class be
                    // passed where a cadence-typed receiver is expected; the type argument is not
                    // checked at run time. Any exception from the request is caught and dropped,
                    // so a failed request sends no report.
                    cadenceScanController.requestDeviceAccess(deviceInfo, (AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikeCadencePcc>) (AntPluginPcc.IPluginAccessResultReceiver) createHandler, stateHandler);
                } catch (Exception e) {
                    String exStr = e.toString();
                }
            }
        }
    }



    /**
     * Same lookup as connectCadenceDevice over hrDevices; hrTimeOffset is zeroed before access is
     * requested, and the handler indexes are 1 and 5.
     */
    public void connectHeartRateDevice( String serverDeviceId ) {
        int requestedDeviceId = Integer.parseInt(serverDeviceId);

        AsyncScanController.AsyncScanResultDeviceInfo deviceInfo = null;
        for(int i=0; i<hrDevices.size(); i++){
            AsyncScanController.AsyncScanResultDeviceInfo info = hrDevices.get(i);
            if( info.getAntDeviceNumber() == requestedDeviceId ){
                deviceInfo = info;
            }
        }
        if( deviceInfo != null ) {
            hrTimeOffset = 0;
            if( ! deviceInfo.isAlreadyConnected() ){
                ConnectHandler createHandler = new ConnectHandler(this, deviceInfo, 1);
                SensorStateHandler stateHandler = new SensorStateHandler(this, 5);
                try {
                    hrScanController.requestDeviceAccess(deviceInfo, (AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>) (AntPluginPcc.IPluginAccessResultReceiver) createHandler, stateHandler);
                } catch (Exception e) {
                    String exStr = e.toString();
                }
            }
        }
    }

    /**
     * Same lookup over powerDevices with powerTimeOffset zeroed and handler indexes 2 and 6.
     */
    public void connectPowerDevice( String serverDeviceId ) {
        int requestedDeviceId = Integer.parseInt(serverDeviceId);

        AsyncScanController.AsyncScanResultDeviceInfo deviceInfo = null;
        for(int i=0; i<powerDevices.size(); i++){
            AsyncScanController.AsyncScanResultDeviceInfo info = powerDevices.get(i);
            if( info.getAntDeviceNumber() == requestedDeviceId ){
                deviceInfo = info;
            }
        }
        if( deviceInfo != null ) {
            powerTimeOffset = 0;
            if( ! deviceInfo.isAlreadyConnected() ){
                ConnectHandler createHandler = new ConnectHandler(this, deviceInfo, 2);
                SensorStateHandler stateHandler = new SensorStateHandler(this, 6);
                try {
                    powerScanController.requestDeviceAccess(deviceInfo, (AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikePowerPcc>) (AntPluginPcc.IPluginAccessResultReceiver) createHandler, stateHandler);
                } catch (Exception e) {
                    String exStr = e.toString();
                }
            }
        }
    }

    /**
     * Temperature form of the lookup; it resets no timing field and passes createHandler with no
     * cast.
     */
    public void connectTemperatureDevice( String serverDeviceId ) {
        int requestedDeviceId = Integer.parseInt(serverDeviceId);

        AsyncScanController.AsyncScanResultDeviceInfo deviceInfo = null;
        for(int i=0; i<temperatureDevices.size(); i++){
            AsyncScanController.AsyncScanResultDeviceInfo info = temperatureDevices.get(i);
            if( info.getAntDeviceNumber() == requestedDeviceId ){
                deviceInfo = info;
            }
        }
        if( deviceInfo != null ) {
            if( ! deviceInfo.isAlreadyConnected() ){
                ConnectHandler createHandler = new ConnectHandler(this, deviceInfo, 0);
                SensorStateHandler stateHandler = new SensorStateHandler(this, 4);
                try {
                    temperatureScanController.requestDeviceAccess(deviceInfo, createHandler, stateHandler);
                } catch (Exception e) {
                    String exStr = e.toString();
                }
            }
        }
    }

    /**
     * Reads the id before releaseAccess() and clearing, so the "disconnected" report still names the device.
     * Does nothing if not connected.
     */
    public void disconnectCadence( ) {
        if( cadencePcc != null ){
            int oldDeviceId = cadencePcc.getAntDeviceNumber();
            cadencePcc.releaseAccess();
            cadencePcc = null;

            reportDeviceState("ant_cadence", oldDeviceId, "disconnected", "");
        }
    }

    public void disconnectHeartRate( ) {
        if( hrPcc != null ){
            int oldDeviceId = hrPcc.getAntDeviceNumber();
            hrPcc.releaseAccess();
            hrPcc = null;

            reportDeviceState("ant_hrate", oldDeviceId, "disconnected", "");
        }
    }

    public void disconnectPower( ) {
        if( powerPcc != null ){
            int oldDeviceId = powerPcc.getAntDeviceNumber();
            powerPcc.releaseAccess();
            powerPcc = null;

            reportDeviceState("ant_power", oldDeviceId, "disconnected", "");
        }
    }

    public void disconnectTemperature( ) {
        if( temperaturePcc != null ){
            int oldDeviceId = temperaturePcc.getAntDeviceNumber();
            temperaturePcc.releaseAccess();
            temperaturePcc = null;

            reportDeviceState("ant_temperature", oldDeviceId, "disconnected", "");
        }
    }

    /**
     * calibrationCounter is zeroed before the request so the count starts fresh for this
     * calibration, and the listener gets the device number read while powerPcc was non-null. With
     * no power device, only a Toast is shown and reportDeviceState is not called.
     */
    public void manualCalibrate() {
        if( powerPcc != null ) {
            int deviceId = powerPcc.getAntDeviceNumber();

            calibrationCounter = 0;
            powerPcc.requestManualCalibration(new TemperatureAndCalibrationListener(this, deviceId));
        } else {
            Toast.makeText(context, "Manual Calibration: not connected.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The event name auto_zero_on or auto_zero_off labels the LogListener result. When no power
     * device is connected, it is instead reported at once under ant_power with device 0 and data
     * "not connected".
     */
    public void setAutoZero(boolean enable) {
        String autoZeroEvent = enable ? "auto_zero_on" : "auto_zero_off";

        if (powerPcc != null) {
            int deviceId = powerPcc.getAntDeviceNumber();
            powerPcc.requestSetAutoZero(enable, new LogListener(this, deviceId, autoZeroEvent));
        } else {
            reportDeviceState("ant_power", 0, autoZeroEvent, "not connected");
        }
    }

    /**
     * Later distances are reported relative to the raw distance at this moment; called before any
     * reading, it leaves the offset at 0.
     */
    public void zeroDistance(){
        distanceOffset = distance;
    }
}
