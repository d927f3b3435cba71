package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * The ANT+ status dialog is gone: its views get no more updates.
 */
class AntDialogDismissListener implements DialogInterface.OnDismissListener {
    final sTracksConfig config;

    AntDialogDismissListener(sTracksConfig config) {
        this.config = config;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        config.antStatusView = null;
    }
}
