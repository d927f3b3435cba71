package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Keeps the home position as it is, and the choice of asking again.
 */
class HomePositionCancelListener implements DialogInterface.OnClickListener {
    final sTracksTimer timer;

    HomePositionCancelListener(sTracksTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        timer.saveSettings(false);
    }
}
