/*
 * Cancel button handler for a track-list dialog: it reloads track tab 0 and then closes the dialog
 * fragment it was created with.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class CancelClickListener implements DialogInterface.OnClickListener {
    final TrackListActivity activity;
    final CustomDialogFragment dialog;

    CancelClickListener(TrackListActivity this_activity, CustomDialogFragment this_dialog) {
        activity = this_activity;
        dialog = this_dialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        activity.reloadTracks(0, false);
        dialog.dismiss();
    }
}
