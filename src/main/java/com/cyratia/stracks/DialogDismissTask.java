package com.cyratia.stracks;

import java.util.Timer;
import java.util.TimerTask;
import app.dialog.CustomDialogFragment;

/**
 * Closes a dialog when its time is up, and ends the timer.
 */
class DialogDismissTask extends TimerTask {
    final Object owner;
    final CustomDialogFragment dialog;
    final Timer timer;

    DialogDismissTask(Object owner, CustomDialogFragment dialog, Timer timer) {
        this.owner = owner;
        this.dialog = dialog;
        this.timer = timer;
    }

    @Override
    public void run() {
        dialog.close();
        timer.cancel();
    }
}
