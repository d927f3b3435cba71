package com.cyratia.share1.ant;

/**
 * This forwards calibration results under the given field name, always to the "ant_power" device.
 */
class LogListener implements l0.f_2 {
    final AntSensorManager owner;
    final int deviceNum;
    final String field;

    LogListener(AntSensorManager owner, int deviceNum, String field) {
        this.owner = owner;
        this.deviceNum = deviceNum;
        this.field = field;
    }

    @Override
    public void b(k0.e_2 calibrationResult) {
        owner.reportDeviceState("ant_power", deviceNum, field, calibrationResult.toString());
    }
}
