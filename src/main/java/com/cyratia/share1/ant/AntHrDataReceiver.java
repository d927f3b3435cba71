/*
 * Implements the heart-rate data callback of the ANT+ heart-rate handle, and carries a link to an
 * AntHrConnectReceiver and the device number of the sensor it serves.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

class AntHrDataReceiver implements AntPlusHeartRatePcc.IHeartRateDataReceiver {
    AntHrConnectReceiver owner;
    int deviceNum;

    @Override
    public void onNewHeartRateData(long timestamp, EnumSet<EventFlag> flags, int heartRate, long beatCount, BigDecimal beatTime, AntPlusHeartRatePcc.DataState dataState) {
        throw null;
    }
}
