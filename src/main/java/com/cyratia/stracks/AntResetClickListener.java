package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * The ANT+ status dialog's Reset: restarts the ANT+ search.
 */
class AntResetClickListener implements DialogInterface.OnClickListener {
    final sTracksConfig config;

    AntResetClickListener(sTracksConfig config) {
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        config.sendServiceCommand("ant_restart", "reset", null);
    }
}
