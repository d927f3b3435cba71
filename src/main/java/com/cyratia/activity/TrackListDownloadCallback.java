/*
 * Receives byte counts from a transfer on a worker thread and posts them as kilobyte values to the
 * activity handler, where DownloadProgressRunnable updates the progress dialog. onStart sets the
 * maximum and onProgress sets the value. Those runnables read and write lastPercent to skip
 * repeated values.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;
import client.TransferListener;

class TrackListDownloadCallback extends TransferListener
{
    final TrackListActivity activity;
    final ProgressDialog progress;

    int lastPercent;

    TrackListDownloadCallback(TrackListActivity activity, ProgressDialog progress)
    {
        lastPercent = 0;
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void onProgress(int bytesRead, int totalBytes)
    {
    	// CANNOT update UI here - no concurrent calls to views
        activity.handler.post(new DownloadProgressRunnable(this, (int) (0.5F + (float) bytesRead / 1024F), 1));
    }

    @Override
    public void onStart(int totalBytes)
    {
        activity.writeLog((new StringBuilder()).append("total bytes: ").append(totalBytes).toString());
        // CANNOT update UI here - no concurrent calls to views
        activity.handler.post(new DownloadProgressRunnable(this, (int)((float)totalBytes / 1024F + 0.5F), 0));
    }
}
