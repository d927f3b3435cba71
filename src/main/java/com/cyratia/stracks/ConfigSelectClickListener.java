/*
 * Applies a chosen entry when a dialog button is clicked: it stores the captured timestamp and
 * index in the config, reselects that entry, then dismisses the dialog, ignoring which button id
 * fired.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

class ConfigSelectClickListener implements DialogInterface.OnClickListener {

    final sTracksConfig config;
    final long timestamp;
    final int index;

    ConfigSelectClickListener(sTracksConfig config, long timestamp, int index) {
        this.config = config;
        this.timestamp = timestamp;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        config.selectedTime = timestamp;
        config.selectEntry(config.selectedIndex = index);
        dialog.dismiss();
    }
}
