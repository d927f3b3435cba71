/*
 * Dialog button handler that stops the countdown and records the current time as the dialog's last
 * interaction time.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.os.CountDownTimer;

class TimerResetClickListener implements DialogInterface.OnClickListener {

    final sTracksDialog dialog;
    final CountDownTimer timer;

    TimerResetClickListener(sTracksDialog dialog,CountDownTimer timer) {
        this.dialog = dialog;
        this.timer = timer;
    }
    @Override
    public void onClick(DialogInterface arg0,int arg1) {
        timer.cancel();
        dialog.lastInteractionTime = System.currentTimeMillis();
    }
}
