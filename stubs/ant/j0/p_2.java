/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. An environment (temperature) sensor; sendTemperature is the
 * stand-in device's value.
 */
package j0;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class p_2 extends com.dsi.ant.plugins.antplus.pccbase.e_2 {
    final ArrayList<o_2> temperatureReceivers = new ArrayList<>();
    long count = 0;

    public p_2(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public static AsyncScanController<p_2> I(Context context, int searchProximity, AsyncScanController.c_2 receiver) {
        return new AsyncScanController<p_2>(AsyncScanController.ENVIRONMENT, receiver) {
        };
    }

    public void J(o_2 receiver) {
        temperatureReceivers.add(receiver);
    }

    /** One reading of the stand-in sensor, in degrees Celsius. */
    public void sendTemperature(BigDecimal celsius) {
        count++;
        for (o_2 r : temperatureReceivers) r.a(now(), EnumSet.noneOf(k0.c_2.class), celsius, count, celsius, celsius);
    }
}
