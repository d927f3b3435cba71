package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.util.EnumSet;

class AntHrManufacturerReceiver implements AntPlusLegacyCommonPcc.IManufacturerAndSerialReceiver {
    AntHrConnectReceiver owner;

    /**
     * The manufacturer and serial number are ignored and the call returns normally.
     */
    @Override
    public void onNewManufacturerAndSerial(long timestamp, EnumSet<EventFlag> flags, int manufacturer, int serial) {

    }
}
