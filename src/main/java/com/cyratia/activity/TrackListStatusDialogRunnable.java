/*
 * Configures and shows the activity's shared progress dialog for a Strava upload, using the given
 * title and message, progress style 1, a cancel option and the upload icon.
 * StravaUploadStatusRunnable also writes to this same dialog object.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;

class TrackListStatusDialogRunnable implements Runnable
{
    final TrackListActivity.StravaUploadTask owner;
    final String title;
    final String message;

    TrackListStatusDialogRunnable(TrackListActivity.StravaUploadTask owner, String title, String message)
    {
        this.owner = owner;
        this.title = title;
        this.message = message;
    }

    public void run()
    {
        ProgressDialog progressdialog = owner.activity.progressDialog;
        progressdialog.setProgressStyle(1);
        owner.activity.progressDialog.setTitle(title);
        owner.activity.progressDialog.setMessage(message);
        owner.activity.progressDialog.setProgressCancelable(true);
        owner.activity.progressDialog.setIcon(owner.activity.uploadIcon);
        owner.activity.progressDialog.show();
    }
}
