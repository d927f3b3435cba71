package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Keeps the short track: the save dialog opens.
 */
class DiscardCancelListener implements DialogInterface.OnClickListener {
    final sTracksDialog dialog;

    DiscardCancelListener(sTracksDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.showSaveTrackDialog();
    }
}
