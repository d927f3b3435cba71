/*
 * Receives bike power meter events that are not forwarded as values, and turns calibration
 * messages into a toast shown with the manager's context. The toast text is built from the
 * calibration type, its data and offset when present, and raw bytes for two message types. No
 * toast is shown once powerTimeOffset on the manager is above zero. ConnectHandler creates one
 * instance per subscription, and the kind argument is not kept.
 */
package com.cyratia.share1.ant;

import android.widget.Toast;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.CrankLengthSetting;
import com.dsi.ant.plugins.antplus.pcc.DataSource;
import com.dsi.ant.plugins.antplus.pcc.ICalculatedCrankCadenceReceiver;
import com.dsi.ant.plugins.antplus.pcc.ICalibrationMessageReceiver;
import com.dsi.ant.plugins.antplus.pcc.ICrankParametersReceiver;
import com.dsi.ant.plugins.antplus.pcc.IMeasurementOutputDataReceiver;
import com.dsi.ant.plugins.antplus.pcc.IPedalSmoothnessReceiver;
import com.dsi.ant.plugins.antplus.pcc.IRawPowerOnlyDataReceiver;
import com.dsi.ant.plugins.antplus.pcc.ITorqueEffectivenessReceiver;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.IManufacturerIdentificationReceiver;
import com.dsi.ant.plugins.antplus.pccbase.IProductInformationReceiver;

import java.math.BigDecimal;
import java.util.EnumSet;

class PowerEventListener implements IRawPowerOnlyDataReceiver, ICalibrationMessageReceiver, ICrankParametersReceiver, IManufacturerIdentificationReceiver, IProductInformationReceiver, ICalculatedCrankCadenceReceiver, ITorqueEffectivenessReceiver, IMeasurementOutputDataReceiver, IPedalSmoothnessReceiver {

    final ConnectHandler owner;

    /**
     * Every branch sets the same final field, so all instances are alike whatever kind is passed.
     */
    public PowerEventListener(ConnectHandler owner, int kind) {
        super();
        switch (kind) {

            case 1: {
                this.owner = owner;
                break;
            }
            case 2: {
                this.owner = owner;
                break;
            }
            case 3: {
                this.owner = owner;
                break;
            }
            case 4: {
                this.owner = owner;
                break;
            }
            case 5: {
                this.owner = owner;
                break;
            }
            case 6: {
                this.owner = owner;
                break;
            }
            case 7: {
                this.owner = owner;
                break;
            }
            case 8: {
                this.owner = owner;
                break;
            }
            default: {
                this.owner = owner;
            }
        }
    }


    @Override
    public void onNewCrankParameters(long timestamp, EnumSet<EventFlag> flags, AntPlusBikePowerPcc.CrankParameters eventParams) {
        CrankLengthSetting.getValueFromInt(eventParams.getCrankLength());

    }

    @Override
    public void onNewCalibrationMessage(long timestamp, EnumSet<EventFlag> flags, AntPlusBikePowerPcc.CalibrationMessage eventParams) {
        // Data and offset are boxed Integers and may be null; each is added to the message only
        // when present.
        Integer data = eventParams.calibrationData;
        Enum messageType = eventParams.calibrationId;
        Integer offset = eventParams.ctfOffset;
        String bytes = "";

        // only the message types with ordinal 7 and 8 carry raw bytes
        int ordinal = messageType.ordinal();
        if (ordinal == 7 || ordinal == 8) {
            byte[] raw = eventParams.manufacturerSpecificData;
            // Java bytes are signed, so an unsigned value of 200 prints as -56; three bytes give
            // text such as "[1][-56][0]".
            for (int i = 0; i < raw.length; i++) {
                bytes = bytes + "[" + raw[i] + "]";
            }
        }

        // powerTimeOffset is raised by PowerDataListener.onNewBatteryStatus; once it is above
        // zero, calibration messages are built but never shown.
        if (this.owner.owner.powerTimeOffset > 0)
            return;

        // The text starts with the type name, then adds the lines " data = …", " bytes = …" and "
        // offset = …" in that order, each only when it has a value.
        String msg = "" + messageType.toString();
        if (data != null) {
            msg = msg + "\n data = " + data.toString();
        }
        if (bytes.length() > 0)
            msg += "\n bytes = " + bytes;
        if (offset != null) {
            msg = msg + "\n offset = " + offset.toString();
        }
        // LENGTH_SHORT is used, so each calibration message shows briefly; several messages in a
        // row each produce their own toast.
        Toast.makeText(owner.owner.context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNewCalculatedCrankCadence(long timestamp, EnumSet<EventFlag> flags, DataSource sensorEvent, BigDecimal crankResultPeriod) {
        sensorEvent.toString();
        crankResultPeriod.floatValue();
        sensorEvent.ordinal();
    }


}
