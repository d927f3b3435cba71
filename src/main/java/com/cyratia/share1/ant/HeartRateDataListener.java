package com.cyratia.share1.ant;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * All three subscriptions forward to the owning manager, keyed by the device number found at
 * connect time.
 */
class HeartRateDataListener implements com.dsi.ant.plugins.antplus.pcc.k_2.c_2,
        com.dsi.ant.plugins.antplus.pcc.k_2.b_2,
        l0.h_2.a_2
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
    public void a(long txTimestamp, EnumSet<k0.c_2> deviceState, int computedHeartRate, long hrBeatCount, BigDecimal timeStampOperatingTime, com.dsi.ant.plugins.antplus.pcc.k_2.a_2 dataState) {
        owner.owner.onPairedEvent(deviceNum, txTimestamp, computedHeartRate, hrBeatCount);
    }

    @Override // l0.h_2.a_2
    public void b(long timestamp, EnumSet<k0.c_2> flags, long e) {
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

    @Override // com.dsi.ant.plugins.antplus.pcc.k_2.b_2
    public void c(long timestamp, EnumSet<k0.c_2> flags, BigDecimal speed, com.dsi.ant.plugins.antplus.pcc.k_2.d_2 heartRateDataState) {
        float val = speed.floatValue();
        if (heartRateDataState == com.dsi.ant.plugins.antplus.pcc.k_2.d_2.HEART_RATE_ZERO_DETECTED) {
            // Zero-heart-rate samples are dropped and never forwarded.
            return;
        }
        // The interval is forwarded in 1/1024 s as the sensor gives it; the receiver turns it into ms.
        owner.owner.onCalorie(deviceNum, timestamp, val);
    }
}
