/*
 * The OK button calls setMarker with the name Home, then saveSettings(true), so the save runs
 * after the marker is set.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Sets the current position as the home position.
 */
class HomePositionOkListener implements DialogInterface.OnClickListener {
    final sTracksTimer timer;

    HomePositionOkListener(sTracksTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        timer.setMarker("Home", false);
        timer.saveSettings(true);
    }
}
