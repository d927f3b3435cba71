/*
 * Cancelling the reset dialog only writes a line to the account's log.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * The password reset was cancelled.
 */
class ResetCancelListener implements DialogInterface.OnCancelListener {
    final sTracksAccount account;

    ResetCancelListener(sTracksAccount account) {
        this.account = account;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        account.log("password reset cancelled");
    }
}
