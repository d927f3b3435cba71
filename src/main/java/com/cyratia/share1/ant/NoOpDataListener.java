/*
 * Accepts manufacturer/serial and version/model events from a heart-rate handle and ignores them.
 * The constructor keeps neither the ConnectHandler nor the kind, so every instance behaves the
 * same.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.util.EnumSet;

class NoOpDataListener implements AntPlusLegacyCommonPcc.IManufacturerAndSerialReceiver, AntPlusLegacyCommonPcc.IVersionAndModelReceiver {

    public NoOpDataListener(ConnectHandler owner, int kind) {
        super();
    }

    @Override
    public void onNewManufacturerAndSerial(long timestamp, EnumSet<EventFlag> flags, int first, int second) {

    }

    @Override
    public void onNewVersionAndModel(long timestamp, EnumSet<EventFlag> flags, int first, int second, int third) {

    }
}
