/*
 * Forwards bike power meter data to the AntSensorManager, reached as owner.owner. Cadence, torque
 * and power go to its handlers with the device number and timestamp, while battery and auto-zero
 * status become device-state reports under "ant_power". ConnectHandler makes one instance per
 * subscription; the kind given to the constructor is not kept, so any instance can serve any of
 * these callbacks. Battery reports are rate-limited through powerTimeOffset, which
 * PowerEventListener also reads to decide whether calibration toasts are still shown.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AutoZeroStatus;
import com.dsi.ant.plugins.antplus.pcc.DataSource;
import com.dsi.ant.plugins.antplus.pcc.IAutoZeroStatusReceiver;
import com.dsi.ant.plugins.antplus.pcc.ICalculatedPowerReceiver;
import com.dsi.ant.plugins.antplus.pcc.ICalculatedTorqueReceiver;
import com.dsi.ant.plugins.antplus.pcc.IInstantaneousCadenceReceiver;
import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.IBatteryStatusReceiver;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Locale;

class PowerDataListener implements IAutoZeroStatusReceiver, IBatteryStatusReceiver, ICalculatedPowerReceiver, ICalculatedTorqueReceiver, IInstantaneousCadenceReceiver {
    final ConnectHandler owner;
    final int deviceNum;

    /**
     * All branches assign the same two final fields; kind only selects which identical branch
     * runs.
     */
    public PowerDataListener(ConnectHandler owner, int deviceNum, int kind) {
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
            case 3: {
                this.owner = owner;
                this.deviceNum = deviceNum;
                break;
            }
            case 4: {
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
    public void onNewInstantaneousCadence(long timestamp, EnumSet<EventFlag> flags, DataSource dataSource, int cadence) {
        dataSource.toString();
        dataSource.ordinal();

        owner.owner.onInstantaneousCadence(deviceNum, timestamp, cadence);

    }

    @Override
    public void onNewCalculatedTorque(long timestamp, EnumSet<EventFlag> flags, DataSource dataSource, BigDecimal calculatedTorque) {
        dataSource.toString();
        dataSource.ordinal();
        // The BigDecimal torque is narrowed to float before forwarding, so precision beyond float
        // is lost; the same happens with power below.
        float fValue = calculatedTorque.floatValue();

        owner.owner.onTorque(deviceNum, timestamp, fValue);
    }

    @Override
    public void onNewCalculatedPower(long timestamp, EnumSet<EventFlag> flags, DataSource dataSource, BigDecimal calculatedPower) {
        dataSource.toString();
        dataSource.ordinal();

        float fValue = calculatedPower.floatValue();
        owner.owner.onPedalPower(deviceNum, timestamp, fValue);
    }

    @Override
    public void onNewBatteryStatus(long timestamp, EnumSet<EventFlag> flags, long cumulativeOperatingTime, BigDecimal batteryVoltage, BatteryStatus batteryStatus, int operatingTimeResolution, int numberOfBatteries, int batteryIdentifier) {
        // The operating time count is multiplied by its resolution. For example, 1800 × 2 gives
        // 3600 seconds, which shows as "1:00:00".
        long numAccOperatingSeconds = cumulativeOperatingTime * operatingTimeResolution;
        // A report goes out only once the total has moved reportInterval seconds past the last
        // reported total. For example, with powerTimeOffset 3600 and reportInterval 600, 3900 is
        // skipped and 4200 is reported.
        if (numAccOperatingSeconds < owner.owner.powerTimeOffset + owner.owner.reportInterval)
            return;
        // Once a positive total is stored here, PowerEventListener stops showing calibration
        // toasts.
        owner.owner.powerTimeOffset = numAccOperatingSeconds;
        long hours = numAccOperatingSeconds / 3600;
        long minutes = (numAccOperatingSeconds % 3600) / 60;
        long seconds = numAccOperatingSeconds % 60;

        String status = "Status: " + batteryStatus.toString();
        // Locale.US keeps a dot as the decimal separator, and %.1f rounds, so 2.96 V shows as "3.0
        // V". The parts are joined with semicolons, for example "Status: <name>;Voltage: 3.0
        // V;Time: 1:00:00".
        status += String.format(Locale.US, ";Voltage: %.1f V", batteryVoltage.floatValue());
        status += String.format(";Time: %d:%02d:%02d", hours, minutes, seconds);

        owner.owner.reportDeviceState("ant_power", deviceNum, "battery", status);

    }

    @Override
    public void onNewAutoZeroStatus(long timestamp, EnumSet<EventFlag> flags, AutoZeroStatus status) {
        // Auto-zero status is reported on every event, with no throttling, using the enum name as
        // the value.
        owner.owner.reportDeviceState("ant_power", deviceNum, "auto_zero", status.toString());
    }

}
