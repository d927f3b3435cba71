/*
 * Confirmation dialog for sending waypoints. On confirm it starts a kind 1 TrackSyncTask, which
 * reads the activity, files and progress dialog from this object, sends the files and posts the
 * dismissal to the activity handler.
 */
package com.cyratia.activity;

import androidx.fragment.app.FragmentActivity;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog;

import java.io.File;

class WayPointSendDialog extends ConfirmDialog
{
    final WayPointListActivity activity;
    final File files[];
    final ProgressDialog progress;

    WayPointSendDialog(WayPointListActivity activity, FragmentActivity context, String title, String message, File files[], ProgressDialog progress)
    {
        super(context, title, message);
        this.activity = activity;
        this.files = files;
        this.progress = progress;
    }

    @Override
    public void onPositive()
    {
        new TrackSyncTask(this).start();
    }
}
