package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * All three subscriptions forward to the owning manager, keyed by the device number found at
 * connect time.
 */
class HeartRateDataListener implements AntPlusHeartRatePcc.IHeartRateDataReceiver,
        AntPlusHeartRatePcc.ICalculatedRrIntervalReceiver,
        AntPlusLegacyCommonPcc.ICumulativeOperatingTimeReceiver
{
    final ConnectHandler owner;
    final int deviceNum;

    public HeartRateDataListener(ConnectHandler owner, int deviceNum, int kind) {
        super();
        switch (kind) {
            case 1: {
                this.owner = owner;
                this.deviceNum = deviceNum;
                break;
            }
            case 2: {
                this.owner = owner;
                this.deviceNum = deviceNum;
                break;
            }
            default: {
                this.owner = owner;
                this.deviceNum = deviceNum;
            }
        }

    }

    @Override
    public void onNewHeartRateData(long txTimestamp, EnumSet<EventFlag> deviceState, int computedHeartRate, long hrBeatCount, BigDecimal timeStampOperatingTime, AntPlusHeartRatePcc.DataState dataState) {
        owner.owner.onPairedEvent(deviceNum, txTimestamp, computedHeartRate, hrBeatCount);
    }

    @Override // AntPlusLegacyCommonPcc.ICumulativeOperatingTimeReceiver
    public void onNewCumulativeOperatingTime(long timestamp, EnumSet<EventFlag> flags, long e) {
        // The battery state is reported only after the elapsed value has moved at least one
        // reportInterval past the last report. For example, with the offset at 100 and an interval
        // of 60, a value of 150 is dropped and 160 is reported.
        if (e < owner.owner.hrTimeOffset + owner.owner.reportInterval) return;
        owner.owner.hrTimeOffset = e;
        long hours = e / 3600;
        long minutes = (e % 3600) / 60;
        long seconds = e % 60;
        // Only hours and minutes are shown, so 3725 becomes "1:02". The seconds value goes unused.
        String status = String.format("%d:%02d", hours, minutes);

        owner.owner.reportDeviceState("ant_hrate", deviceNum, "battery", status);
    }

    @Override // AntPlusHeartRatePcc.ICalculatedRrIntervalReceiver
    public void onNewCalculatedRrInterval(long timestamp, EnumSet<EventFlag> flags, BigDecimal speed, AntPlusHeartRatePcc.RrFlag heartRateDataState) {
        float val = speed.floatValue();
        if (heartRateDataState == AntPlusHeartRatePcc.RrFlag.HEART_RATE_ZERO_DETECTED) {
            // Zero-heart-rate samples are dropped and never forwarded.
            return;
        }
        // The interval is forwarded in 1/1024 s as the sensor gives it; the receiver turns it into ms.
        owner.owner.onCalorie(deviceNum, timestamp, val);
    }
}
