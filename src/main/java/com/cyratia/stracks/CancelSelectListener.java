/*
 * Restores a saved list selection when a dialog is cancelled: the timestamp and index captured at
 * construction are written back into the config, that entry is reselected, and only then is the
 * dialog closed.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class CancelSelectListener implements DialogInterface.OnCancelListener {
    final sTracksConfig config;
    final long timestamp;
    final int index;
    final CustomDialogFragment dialog;

    CancelSelectListener(sTracksConfig config, long timestamp, int index, CustomDialogFragment dialog) {
        this.config = config;
        this.timestamp = timestamp;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        config.selectedTime = timestamp;
        config.selectEntry(config.selectedIndex = index);
        dialog.close();
    }
}
