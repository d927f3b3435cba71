/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. A bike cadence sensor; sendCadence is the stand-in device's value.
 */
package j0;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class b_2 extends l0.h_2 {
    final ArrayList<j0.a_2> cadenceReceivers = new ArrayList<>();

    public b_2(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public static AsyncScanController<j0.b_2> H(Context context, int searchProximity, l0.b_2 receiver) {
        return new AsyncScanController<j0.b_2>(AsyncScanController.BIKE_CADENCE, receiver) {
        };
    }

    public void I(j0.a_2 receiver) {
        cadenceReceivers.add(receiver);
    }

    /** One reading of the stand-in sensor, in rpm. */
    public void sendCadence(BigDecimal rpm) {
        for (j0.a_2 r : cadenceReceivers) r.a(now(), EnumSet.noneOf(k0.c_2.class), rpm);
    }
}
