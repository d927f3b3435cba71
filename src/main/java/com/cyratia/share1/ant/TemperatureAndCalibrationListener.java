package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.ITemperatureDataReceiver;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;
import com.dsi.ant.plugins.antplus.pccbase.IRequestFinishedReceiver;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * The owner type decides which callback can run: the temperature needs a ConnectHandler owner and
 * the calibration result an AntSensorManager owner, or the cast throws.
 */
class TemperatureAndCalibrationListener implements ITemperatureDataReceiver, IRequestFinishedReceiver {
    final Object owner; // Either AntSensorManager or ConnectHandler
    final int deviceNum;

    public TemperatureAndCalibrationListener(ConnectHandler owner, int deviceNum) {
        this.owner = owner;
        this.deviceNum = deviceNum;
    }

    public TemperatureAndCalibrationListener(AntSensorManager owner, int deviceNum) {
        this.owner = owner;
        this.deviceNum = deviceNum;
    }

    @Override
    public void onNewTemperatureData(long timestamp, EnumSet<EventFlag> eventFlags, BigDecimal currentTemperature, long eventCount, BigDecimal lowLast24Hours, BigDecimal highLast24Hours) {
        // This shifts the reported value down by a fixed 17.5, so 20.0 becomes 2.5, before it is
        // passed on as the temperature.
        float fValue = currentTemperature.floatValue() - 17.5F;
        ((ConnectHandler) owner).owner.onTemperature(deviceNum, timestamp, fValue);
    }
    @Override
    public void onNewRequestFinished(RequestStatus calibrationResult) {
        ((AntSensorManager) owner).reportDeviceState("ant_power", deviceNum, "calibration", calibrationResult.toString());
    }
}
