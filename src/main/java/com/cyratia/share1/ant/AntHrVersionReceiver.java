package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.util.EnumSet;

class AntHrVersionReceiver implements AntPlusLegacyCommonPcc.IVersionAndModelReceiver {
    AntHrConnectReceiver owner;

    /**
     * Hardware version, software version and model are ignored and the call returns normally.
     */
    @Override
    public void onNewVersionAndModel(long timestamp, EnumSet<EventFlag> flags, int hardware, int software, int model) {

    }
}
