/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Common part of the legacy sensor profiles (heart rate, cadence).
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.util.ArrayList;
import java.util.EnumSet;

public abstract class AntPlusLegacyCommonPcc extends AntPluginPcc {
    public interface ICumulativeOperatingTimeReceiver {
        void onNewCumulativeOperatingTime(long timestamp, EnumSet<EventFlag> flags, long operatingTime);
    }

    public interface IManufacturerAndSerialReceiver {
        void onNewManufacturerAndSerial(long timestamp, EnumSet<EventFlag> flags, int manufacturer, int serial);
    }

    public interface IVersionAndModelReceiver {
        void onNewVersionAndModel(long timestamp, EnumSet<EventFlag> flags, int hardware, int software, int model);
    }

    protected final ArrayList<ICumulativeOperatingTimeReceiver> operatingTimeReceivers = new ArrayList<>();

    protected AntPlusLegacyCommonPcc(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public void subscribeCumulativeOperatingTimeEvent(ICumulativeOperatingTimeReceiver receiver) {
        operatingTimeReceivers.add(receiver);
    }

    public void subscribeManufacturerAndSerialEvent(IManufacturerAndSerialReceiver receiver) {
    }

    public void subscribeVersionAndModelEvent(IVersionAndModelReceiver receiver) {
    }
}
