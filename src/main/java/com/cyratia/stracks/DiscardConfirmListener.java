package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Discards the recorded track (too short to keep) and ends the recording.
 */
class DiscardConfirmListener implements DialogInterface.OnClickListener {
    final sTracksDialog dialog;

    DiscardConfirmListener(sTracksDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.discardTrack();
    }
}
