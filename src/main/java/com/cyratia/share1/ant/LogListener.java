/*
 * Reports the outcome of a finished plugin request as a state of a power device. The device number
 * and field name are fixed at construction, and the value is the name of the request status.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;
import com.dsi.ant.plugins.antplus.pccbase.IRequestFinishedReceiver;

class LogListener implements IRequestFinishedReceiver {
    final AntSensorManager owner;
    final int deviceNum;
    final String field;

    LogListener(AntSensorManager owner, int deviceNum, String field) {
        this.owner = owner;
        this.deviceNum = deviceNum;
        this.field = field;
    }

    @Override
    public void onNewRequestFinished(RequestStatus calibrationResult) {
        owner.reportDeviceState("ant_power", deviceNum, field, calibrationResult.toString());
    }
}
