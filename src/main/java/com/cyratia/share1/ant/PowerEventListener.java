package com.cyratia.share1.ant;

import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * All kinds build the same listener; the number only marks which subscription it was registered
 * for.
 */
class PowerEventListener implements j0.m_2, j0.g_2, j0.h_2, l0.d_2, l0.e_2, j0.d_2, j0.n_2, j0.k_2, j0.l_2 {

    final ConnectHandler owner;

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
    public void a(long timestamp, EnumSet<k0.c_2> flags, AntPlusBikePowerPcc.CrankParameters eventParams) {
        // The result of the static call is discarded.
        com.dsi.ant.plugins.antplus.pcc.i_2.i(eventParams.a());

    }

    @Override
    public void b(long timestamp, EnumSet<k0.c_2> flags, AntPlusBikePowerPcc.CalibrationMessage eventParams) {
        Integer data = eventParams.a;
        Enum messageType = eventParams.b;
        Integer offset = eventParams.c;
        String bytes = "";

        // only the message types with ordinal 7 and 8 carry raw bytes
        int ordinal = messageType.ordinal();
        // The bytes are rendered as signed decimals in brackets, so {1, -2} becomes "[1][-2]".
        if (ordinal == 7 || ordinal == 8) {
            byte[] raw = eventParams.d;
            for (int i = 0; i < raw.length; i++) {
                bytes = bytes + "[" + raw[i] + "]";
            }
        }

        // The toast only appears while no power battery report has set powerTimeOffset above zero.
        // After the first report, calibration messages are no longer shown.
        if (this.owner.owner.powerTimeOffset > 0)
            return;

        String msg = "" + messageType.toString();
        if (data != null) {
            msg = msg + "\n data = " + data.toString();
        }
        if (bytes.length() > 0)
            msg += "\n bytes = " + bytes;
        if (offset != null) {
            msg = msg + "\n offset = " + offset.toString();
        }
        // This needs the owner's context to be set; the toast shows the message type plus
        // whichever of data, bytes and offset are present.
        Toast.makeText(owner.owner.context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void c(long timestamp, EnumSet<k0.c_2> flags, com.dsi.ant.plugins.antplus.pcc.j_2 sensorEvent, BigDecimal crankResultPeriod) {
        sensorEvent.toString();
        crankResultPeriod.floatValue();
        sensorEvent.ordinal();
    }


}
