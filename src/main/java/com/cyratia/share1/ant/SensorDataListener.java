/*
 * Receives cadence and cumulative operating time from a cadence sensor and passes them to the
 * manager reached through the ConnectHandler. Cadence goes straight to onCadenceData, while
 * operating time becomes a battery report limited by the manager's lastCadenceTime and
 * cadenceReportInterval.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.ICalculatedCadenceReceiver;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

class SensorDataListener implements ICalculatedCadenceReceiver, AntPlusLegacyCommonPcc.ICumulativeOperatingTimeReceiver {
    final ConnectHandler owner;
    final int deviceIndex;

    /**
     * receiverKind tells which subscription the listener is made for (0 cadence, 1 operating time);
     * both branches assign the same fields, so it does not change the object built.
     */
    public SensorDataListener(ConnectHandler owner, int deviceIndex, int receiverKind) {
        if( receiverKind == 1 ){
            this.owner = owner;
            this.deviceIndex = deviceIndex;
        } else {
            this.owner = owner;
            this.deviceIndex = deviceIndex;
        }
    }

    @Override
    public void onNewCalculatedCadence(long timestamp, EnumSet<EventFlag> eventFlags, BigDecimal cadence) {
        float rpm = cadence.floatValue();
        owner.owner.onCadenceData(deviceIndex, timestamp, rpm);
    }

    @Override
    public void onNewCumulativeOperatingTime(long timestamp, EnumSet<EventFlag> flags, long operatingTime) {
        

        // report at most once per report interval
        if( operatingTime < owner.owner.lastCadenceTime + owner.owner.cadenceReportInterval ){
            return;
        }
        // This shared field is what the next call compares against; connectCadenceDevice resets it
        // to 0.
        owner.owner.lastCadenceTime = operatingTime;

        // operatingTime counts seconds: 3725 splits into 1 hour, 2 minutes and 5 seconds, giving
        // "Time: 1:02:05".
        long hours = operatingTime / 3600;
        long minutes = (operatingTime % 3600) / 60;
        long seconds = (operatingTime % 3600) % 60;
        
        String s = String.format("Time: %d:%02d:%02d", hours, minutes, seconds);
        owner.owner.reportDeviceState("ant_cadence", deviceIndex, "battery", s);
    }
};
