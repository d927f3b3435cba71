/*
 * A confirm click starts a BackgroundTask built from this listener; the account and the already
 * created ServerClient are held for it, and the click itself does nothing more.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import client.ServerClient;

/**
 * Confirms the password reset: the server sends the new password.
 */
class PasswordConfirmListener implements DialogInterface.OnClickListener {
    final sTracksAccount account;
    final ServerClient client;

    PasswordConfirmListener(sTracksAccount account, ServerClient client) {
        this.account = account;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BackgroundTask(this).start();
    }
}
