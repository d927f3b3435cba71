/*
 * doWork checks the entered name and password against the server. Only a successful connect stores
 * them on the account, sends a login command to the service and posts a TaskRunnable to the
 * account's handler; a failed one shows the client's error and changes nothing.
 */
package com.cyratia.stracks;

import client.ServerClient;
import task.BackgroundTask;
import app.dialog.CustomDialogFragment;

/**
 * Logs in to the sTracks server with the name and password of the login dialog.
 */
class LoginTask extends BackgroundTask {
    final sTracksAccount outer;
    final CustomDialogFragment dialog;
    final String user;
    final String password;

    LoginTask(sTracksAccount outer, CustomDialogFragment dialog, String user, String password) {
        this.outer = outer;
        this.dialog = dialog;
        this.user = user;
        this.password = password;
    }

    @Override
    public void doWork() {
        ServerClient client = new ServerClient(outer, null, outer.appVersion);
        client.setHost(outer.serverHost);
        // The port is fixed; only the host comes from the account.
        client.setPort(9667);
        client.setUser(user);
        client.setPassword(password);
        // Any nonzero result counts as failure.
        if (client.connect() != 0) {
            outer.showMessage(client.getError());
            return;
        }
        // The connection serves only to check the credentials, so it is closed at once.
        client.close();
        outer.userName = user;
        outer.password = password;
        outer.sendServiceCommand("login", user, null);
        outer.handler.post(new TaskRunnable(this));
    }
}
