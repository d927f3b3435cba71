/*
 * Forwards heart-rate, R-R interval and operating-time events from a heart-rate handle to the
 * AntSensorManager, reached through owner.owner. ConnectHandler creates three instances, one per
 * subscription. The constructor's kind only picks branches that set the same fields, so each
 * instance serves whichever callback it was registered for. Operating-time reports are throttled
 * through hrTimeOffset on the manager.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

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
    public void onNewHeartRateData(long timestamp, EnumSet<EventFlag> flags, int computedHeartRate, long hrBeatCount, BigDecimal beatTime, AntPlusHeartRatePcc.DataState dataState) {
        // The rate and cumulative beat count are passed on with the event timestamp; beatTime and
        // dataState are not forwarded.
        owner.owner.onHeartRate(deviceNum, timestamp, computedHeartRate, hrBeatCount);
    }

    @Override // AntPlusLegacyCommonPcc.ICumulativeOperatingTimeReceiver
    public void onNewCumulativeOperatingTime(long timestamp, EnumSet<EventFlag> flags, long operatingTime) {
        // A report goes out only once operatingTime reaches the last reported value plus
        // reportInterval. For example, with hrTimeOffset 3600 and reportInterval 600, 4000 is
        // skipped, while 4200 is reported and becomes the new offset.
        if (operatingTime < owner.owner.hrTimeOffset + owner.owner.reportInterval) return;
        owner.owner.hrTimeOffset = operatingTime;
        long hours = operatingTime / 3600;
        long minutes = (operatingTime % 3600) / 60;
        long seconds = operatingTime % 60;
        // Only hours and minutes appear. For example, 7325 s gives 2 hours and a remainder of 125
        // s, so 2 minutes, and the text is "2:02".
        String status = String.format("%d:%02d", hours, minutes);

        owner.owner.reportDeviceState("ant_hrate", deviceNum, "battery", status);
    }

    @Override // AntPlusHeartRatePcc.ICalculatedRrIntervalReceiver
    public void onNewCalculatedRrInterval(long timestamp, EnumSet<EventFlag> flags, BigDecimal rrInterval, AntPlusHeartRatePcc.RrFlag rrFlag) {
        float val = rrInterval.floatValue();
        // Intervals flagged as zero heart rate are dropped instead of being forwarded.
        if (rrFlag == AntPlusHeartRatePcc.RrFlag.HEART_RATE_ZERO_DETECTED) {
            return;
        }
        // The interval is forwarded in 1/1024 s as the sensor gives it; the receiver turns it into ms.
        owner.owner.onRrInterval(deviceNum, timestamp, val);
    }
}
