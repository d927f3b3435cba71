/*
 * Forwards waypoint download progress from the transfer thread to the waypoint list activity's
 * handler, where WayPointDownloadProgressRunnable updates the dialog. Both the maximum and the
 * value are byte counts divided by 10, so the bar keeps one scale. lastPercent holds the last
 * posted value and is changed only here.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;
import client.TransferListener;

class WayPointDownloadListener extends TransferListener
{
    final WayPointListActivity activity;
    final ProgressDialog progress;

    int lastPercent;

    WayPointDownloadListener(WayPointListActivity activity, ProgressDialog progress)
    {
        this.lastPercent = 0;
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void onProgress(int bytesRead, int totalBytes)
    {
      // update UI only if the progress value changed
      int percent = bytesRead / 10;
      if (percent == lastPercent)
            return;
      activity.handler.post(new WayPointDownloadProgressRunnable(this, percent, 1));
      lastPercent = percent;
    }

    @Override
    public void onStart(int totalBytes)
    {
        int percent = totalBytes / 10;
        WayPointListActivity.writeLog(activity, (new StringBuilder()).append("total bytes: ").append(totalBytes).toString());
        // Sets the bar's maximum on the same divided-by-10 scale.
        activity.handler.post(new WayPointDownloadProgressRunnable(this, percent, 0));
    }
}
