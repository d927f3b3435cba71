/*
 * Handles the choice in the export target list: row 0 passes the local track list to
 * chooseUploadTracks for sTracks, and row 1 passes the Strava list for Strava.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

import java.util.ArrayList;

class ExportChoiceListener implements DialogInterface.OnClickListener {
    final TrackListActivity activity;
    final ArrayList tracks;
    final ArrayList stravaTracks;
    final CustomDialogFragment dialog;

    ExportChoiceListener(TrackListActivity this_activity, 
            ArrayList track_list, 
            ArrayList strava_list,
            CustomDialogFragment this_dialog) {
        activity = this_activity;
        tracks = track_list;
        stravaTracks = strava_list;
        dialog = this_dialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        if (which == 0) activity.chooseUploadTracks(tracks, "sTracks");
        if (which == 1) activity.chooseUploadTracks(stravaTracks, "Strava");
        // Any other row only closes the dialog, which is dismissed in every case.
        dialog.dismiss();
    }
}
