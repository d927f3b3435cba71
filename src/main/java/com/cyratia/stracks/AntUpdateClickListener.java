package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * The ANT+ status dialog's OK: asks the service for the sensors' states and closes the dialog,
 * which is not cancelable.
 */
class AntUpdateClickListener implements DialogInterface.OnClickListener {
    final sTracksConfig config;

    AntUpdateClickListener(sTracksConfig config) {
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        config.sendServiceCommand("ant_update", null, null);
        dialog.dismiss();
    }
}
