/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. A bike power meter; sendPower is the stand-in device's value,
 * handed to the subscribed receivers.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class AntPlusBikePowerPcc extends com.dsi.ant.plugins.antplus.pccbase.e_2 {
    public static class CrankParameters {
        final int length;

        public CrankParameters(int length) {
            this.length = length;
        }

        public int a() {
            return length;
        }
    }

    public enum CalibrationId {
        GENERAL_CALIBRATION_REQUEST, GENERAL_CALIBRATION_SUCCESS, GENERAL_CALIBRATION_FAIL, CUSTOM_CALIBRATION_REQUEST,
        CUSTOM_CALIBRATION_RESPONSE, CUSTOM_CALIBRATION_UPDATE_REQUEST, CUSTOM_CALIBRATION_UPDATE_SUCCESS,
        CTF_ZERO_OFFSET, CTF_SLOPE, UNRECOGNIZED
    }

    public static class CalibrationMessage {
        public Integer a;
        public CalibrationId b;
        public Integer c;
        public byte[] d;
    }

    final ArrayList<j0.e_2> powerReceivers = new ArrayList<>();

    public AntPlusBikePowerPcc(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public static AsyncScanController<AntPlusBikePowerPcc> M(Context context, int searchProximity,
                                                            AsyncScanController.c_2 receiver) {
        return new AsyncScanController<AntPlusBikePowerPcc>(AsyncScanController.BIKE_POWER, receiver) {
        };
    }

    /** Asks for a manual calibration; the stand-in meter answers it at once. */
    public boolean N(l0.f_2 receiver) {
        receiver.b(k0.e_2.SUCCESS);
        return true;
    }

    public boolean O(boolean autoZero, l0.f_2 receiver) {
        receiver.b(k0.e_2.SUCCESS);
        return true;
    }

    public void P(j0.c_2 receiver) {
    }

    public void F(l0.c_2 receiver) {
    }

    public void R(j0.e_2 receiver) {
        powerReceivers.add(receiver);
    }

    public void S(j0.f_2 receiver) {
    }

    public void X(j0.i_2 receiver) {
    }

    public void T(f_2 receiver) {
    }

    public void U(g_2 receiver) {
    }

    public void a0(j0.m_2 receiver) {
    }

    public void V(j0.g_2 receiver) {
    }

    public void W(j0.h_2 receiver) {
    }

    public void G(l0.d_2 receiver) {
    }

    public void H(l0.e_2 receiver) {
    }

    public void Q(j0.d_2 receiver) {
    }

    public void e0(j0.n_2 receiver) {
    }

    public void Y(j0.k_2 receiver) {
    }

    public void Z(j0.l_2 receiver) {
    }

    /** One reading of the stand-in meter, in watts. */
    public void sendPower(BigDecimal watts) {
        for (j0.e_2 r : powerReceivers) r.c(now(), EnumSet.noneOf(k0.c_2.class), j_2.POWER_ONLY_DATA, watts);
    }
}
