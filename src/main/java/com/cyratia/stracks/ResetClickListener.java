/*
 * Restores default settings from a dialog button by resetting, loading, applying and saving the
 * settings in that order, and then dismisses the dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {

    final sTracksConfig config;

    ResetClickListener(sTracksConfig config) {
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        config.resetSettings();

        config.loadSettings();
        config.applySettings();
        config.saveSettings(true);

        dialog.dismiss();
    }
}
