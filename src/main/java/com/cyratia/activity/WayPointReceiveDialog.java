/*
 * Confirmation dialog for receiving waypoints. On confirm it shows a cancelable style-1 progress
 * dialog and then starts WayPointReceiveTask with it, so the dialog is already up before any
 * progress is posted to it.
 */
package com.cyratia.activity;

import androidx.fragment.app.FragmentActivity;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog;

class WayPointReceiveDialog extends ConfirmDialog
{
    final WayPointListActivity activity;

    WayPointReceiveDialog(WayPointListActivity activity, FragmentActivity context, String title, String message)
    {
        super(context, title, message);
        this.activity = activity;
    }

    @Override
    public void onPositive()
    {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(1);
        dialog.setProgressCancelable(true);
        dialog.setMessage("Receiving Waypoints ...");
        dialog.show();
        new WayPointReceiveTask(this, dialog).start();
    }
}
