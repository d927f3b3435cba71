package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

import java.util.EnumSet;

class AntHR$1$5 implements AntPlusLegacyCommonPcc.IVersionAndModelReceiver {
    AntHR$1 owner;

    /**
     * All three calorie counts are ignored and the call returns normally.
     */
    @Override
    public void onNewVersionAndModel(long timestamp, EnumSet<EventFlag> flags, int calories_a, int calories_b, int calories_c) {

    }
}
