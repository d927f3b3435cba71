package com.cyratia.stracks;

import java.util.Timer;
import java.util.TimerTask;
import app.dialog.CustomDialogFragment;

/**
 * Closes a dialog when its time is up, and ends the timer.
 */
class DialogDismissTask extends TimerTask {
    final sTracksLayout layout;
    final CustomDialogFragment dialog;
    final Timer timer;

    DialogDismissTask(sTracksLayout layout, CustomDialogFragment dialog, Timer timer) {
        this.layout = layout;
        this.dialog = dialog;
        this.timer = timer;
    }

    @Override
    public void run() {
        dialog.close();
        timer.cancel();
    }
}
