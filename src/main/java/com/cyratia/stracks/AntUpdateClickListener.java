package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * The ANT+ status dialog's Update: asks the service for the sensors' states.
 */
class AntUpdateClickListener implements DialogInterface.OnClickListener {
    final sTracksConfig config;

    AntUpdateClickListener(sTracksConfig config) {
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        config.sendServiceCommand("ant_update", null, null);
    }
}
