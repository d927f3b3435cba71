package com.cyratia.stracks;

import android.content.Context;
import client.TransferListener;
import client.ServerClient;

/**
 * Server client of the account dialogs; its log goes to the activity log.
 */
class AccountServerClient extends ServerClient {
    final sTracksBasic basic;

    AccountServerClient(sTracksBasic basic, Context context, TransferListener options, float version) {
        super(context, options, version);
        this.basic = basic;
    }

    @Override
    public void onLog(String message) {
        basic.log("account: " + message);
    }
}
