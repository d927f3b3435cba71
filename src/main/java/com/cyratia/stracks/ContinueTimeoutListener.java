package com.cyratia.stracks;

import android.content.DialogInterface;
import android.os.CountDownTimer;

/**
 * The timeout question was cancelled: the countdown stops and the idle time starts again.
 */
class ContinueTimeoutListener implements DialogInterface.OnCancelListener {
    final sTracksTimer timer;
    final CountDownTimer countDown;

    ContinueTimeoutListener(sTracksTimer timer, CountDownTimer countDown) {
        this.timer = timer;
        this.countDown = countDown;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        countDown.cancel();
        timer.lastInteractionTime = System.currentTimeMillis();
    }
}
