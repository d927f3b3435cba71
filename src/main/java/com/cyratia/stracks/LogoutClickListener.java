/*
 * Handles the account button in a login dialog. It clears the stored user name and password, saves
 * the settings, sends a logout command to the service, and resets the button and status texts to
 * their logged-out form.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

class LogoutClickListener implements View.OnClickListener {
    final sTracksConfig config;
    final CustomDialogFragment dialog;
    final Button button;
    final TextView statusView;
    final TextView detailView;

    LogoutClickListener(sTracksConfig config, CustomDialogFragment dialog, Button button, TextView statusView, TextView detailView) {
        this.config = config;
        this.dialog = dialog;
        this.button = button;
        this.statusView = statusView;
        this.detailView = detailView;
    }

    @Override
    public void onClick(View view) {
        // Without a user the button reads Login: the login dialog (removeAccount) takes this one's
        // place; with a user the steps below log out.
        if (config.userName.equals("")) {
            // With an empty user name, this passes the empty string to removeAccount and closes
            // the dialog; execution then continues into the clearing steps below, which run in
            // both cases.
            config.removeAccount(config.userName);
            dialog.close();
        }

        config.userName = "";
        config.password = "";
        config.saveSettings(true);

        config.sendServiceCommand("logout", "", null);

        button.setText(config.loginText);
        // Opaque ARGB 0xFF008020, the same value UiUpdateRunnable gives the Strava login button in
        // the logged-out state.
        button.setTextColor(-16744416);

        statusView.setText(config.notLoggedInText);
        detailView.setText("");
    }
}
