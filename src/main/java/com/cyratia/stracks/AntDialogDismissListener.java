package com.cyratia.stracks;

import android.content.DialogInterface;

import java.util.Timer;

/**
 * The ANT+ status dialog is gone: its views get no more updates and its timer stops.
 */
class AntDialogDismissListener implements DialogInterface.OnDismissListener {
    final sTracksConfig config;
    final Timer timer;

    AntDialogDismissListener(sTracksConfig config, Timer timer) {
        this.config = config;
        this.timer = timer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        config.antStatusView = null;
        timer.cancel();
    }
}
