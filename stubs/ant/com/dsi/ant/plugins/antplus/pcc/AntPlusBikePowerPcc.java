/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. A bike power meter; sendPower is the stand-in device's value,
 * handed to the subscribed receivers.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.IBatteryStatusReceiver;
import com.dsi.ant.plugins.antplus.pccbase.IManufacturerIdentificationReceiver;
import com.dsi.ant.plugins.antplus.pccbase.IProductInformationReceiver;
import com.dsi.ant.plugins.antplus.pccbase.IRequestFinishedReceiver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Power meter connection whose only data is sendPower's watts, stamped with the current time and
 * POWER_ONLY_DATA, handed to every receiver from subscribeCalculatedPowerEvent.
 */
public class AntPlusBikePowerPcc extends AntPluginPcc {
    public static class CrankParameters {
        final int length;

        public CrankParameters(int length) {
            this.length = length;
        }

        public int getCrankLength() {
            return length;
        }
    }

    public enum CalibrationId {
        GENERAL_CALIBRATION_REQUEST, GENERAL_CALIBRATION_SUCCESS, GENERAL_CALIBRATION_FAIL, CUSTOM_CALIBRATION_REQUEST,
        CUSTOM_CALIBRATION_RESPONSE, CUSTOM_CALIBRATION_UPDATE_REQUEST, CUSTOM_CALIBRATION_UPDATE_SUCCESS,
        CTF_ZERO_OFFSET, CTF_SLOPE, UNRECOGNIZED
    }

    public static class CalibrationMessage {
        public Integer calibrationData;
        public CalibrationId calibrationId;
        public Integer ctfOffset;
        public byte[] manufacturerSpecificData;
    }

    final ArrayList<ICalculatedPowerReceiver> powerReceivers = new ArrayList<>();

    public AntPlusBikePowerPcc(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public static AsyncScanController<AntPlusBikePowerPcc> requestAsyncScanController(Context context, int searchProximity,
                                                            AsyncScanController.IAsyncScanResultReceiver receiver) {
        return new AsyncScanController<AntPlusBikePowerPcc>(AsyncScanController.BIKE_POWER, receiver) {
        };
    }

    /** Asks for a manual calibration; the stand-in meter answers it at once. */
    public boolean requestManualCalibration(IRequestFinishedReceiver receiver) {
        // SUCCESS comes at once here; the library reports the meter's answer later.
        receiver.onNewRequestFinished(RequestStatus.SUCCESS);
        return true;
    }

    public boolean requestSetAutoZero(boolean autoZero, IRequestFinishedReceiver receiver) {
        // autoZero is ignored here, unlike the library, which sends the setting to the meter.
        receiver.onNewRequestFinished(RequestStatus.SUCCESS);
        return true;
    }

    /**
     * Empty subscriptions like this drop the receiver, so it is never called; the library delivers
     * the meter's events to it.
     */
    public void subscribeAutoZeroStatusEvent(IAutoZeroStatusReceiver receiver) {
    }

    public void subscribeBatteryStatusEvent(IBatteryStatusReceiver receiver) {
    }

    public void subscribeCalculatedPowerEvent(ICalculatedPowerReceiver receiver) {
        powerReceivers.add(receiver);
    }

    public void subscribeCalculatedTorqueEvent(ICalculatedTorqueReceiver receiver) {
    }

    public void subscribeInstantaneousCadenceEvent(IInstantaneousCadenceReceiver receiver) {
    }

    public void subscribeCalculatedWheelDistanceEvent(CalculatedWheelDistanceReceiver receiver) {
    }

    public void subscribeCalculatedWheelSpeedEvent(CalculatedWheelSpeedReceiver receiver) {
    }

    public void subscribeRawPowerOnlyDataEvent(IRawPowerOnlyDataReceiver receiver) {
    }

    public void subscribeCalibrationMessageEvent(ICalibrationMessageReceiver receiver) {
    }

    public void subscribeCrankParametersEvent(ICrankParametersReceiver receiver) {
    }

    public void subscribeManufacturerIdentificationEvent(IManufacturerIdentificationReceiver receiver) {
    }

    public void subscribeProductInformationEvent(IProductInformationReceiver receiver) {
    }

    public void subscribeCalculatedCrankCadenceEvent(ICalculatedCrankCadenceReceiver receiver) {
    }

    public void subscribeTorqueEffectivenessEvent(ITorqueEffectivenessReceiver receiver) {
    }

    public void subscribeMeasurementOutputDataEvent(IMeasurementOutputDataReceiver receiver) {
    }

    public void subscribePedalSmoothnessEvent(IPedalSmoothnessReceiver receiver) {
    }

    /** One reading of the stand-in meter, in watts. */
    public void sendPower(BigDecimal watts) {
        for (ICalculatedPowerReceiver r : powerReceivers) r.onNewCalculatedPower(now(), EnumSet.noneOf(EventFlag.class), DataSource.POWER_ONLY_DATA, watts);
    }
}
