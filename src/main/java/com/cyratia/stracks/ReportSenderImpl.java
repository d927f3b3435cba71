/*
 * Server client whose log lines go to the basic screen's log, prefixed with "sTracksClient: ". The
 * superclass is built with null as its second argument.
 */
package com.cyratia.stracks;

import android.content.Context;

import client.ServerClient;
import client.TransferListener;

class ReportSenderImpl extends ServerClient {

    final sTracksBasic basic;

    ReportSenderImpl(sTracksBasic basic,Context context,TransferListener options,float version) {
        super(context,null,version);
        this.basic = basic;
    }
    @Override
    public void onLog(String s) {
        basic.log("sTracksClient: "+s);
    }
}
