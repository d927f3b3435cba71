/*
 * The button of the moved-distance prompt calls the timer's startTimer, which starts recording.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Starts recording after the moved-distance question.
 */
class TrackpointPromptListener implements DialogInterface.OnClickListener {
    final sTracksTimer timer;

    TrackpointPromptListener(sTracksTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        timer.startTimer();
    }
}
