/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. An environment (temperature) sensor; sendTemperature is the
 * stand-in device's value.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class AntPlusEnvironmentPcc extends AntPluginPcc {
    final ArrayList<ITemperatureDataReceiver> temperatureReceivers = new ArrayList<>();
    long count = 0;

    public AntPlusEnvironmentPcc(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public static AsyncScanController<AntPlusEnvironmentPcc> requestAsyncScanController(Context context, int searchProximity, AsyncScanController.IAsyncScanResultReceiver receiver) {
        return new AsyncScanController<AntPlusEnvironmentPcc>(AsyncScanController.ENVIRONMENT, receiver) {
        };
    }

    public void subscribeTemperatureDataEvent(ITemperatureDataReceiver receiver) {
        temperatureReceivers.add(receiver);
    }

    /** One reading of the stand-in sensor, in degrees Celsius. */
    public void sendTemperature(BigDecimal celsius) {
        count++;
        for (ITemperatureDataReceiver r : temperatureReceivers) r.onNewTemperatureData(now(), EnumSet.noneOf(EventFlag.class), celsius, count, celsius, celsius);
    }
}
