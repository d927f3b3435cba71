/*
 * Dialog button handler that closes the track list activity when built with true; built with
 * false, as for the Strava upload editor's cancel button, it does nothing itself.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener
{
    final TrackListActivity activity;
    final boolean finishOnClick;

    ExitOnClickListener(TrackListActivity activity, boolean finishOnClick)
    {
        this.activity = activity;
        this.finishOnClick = finishOnClick;
    }

    public void onClick(DialogInterface dialogInterface, int id)
    {
        if (finishOnClick)
            activity.finish();
    }
}
