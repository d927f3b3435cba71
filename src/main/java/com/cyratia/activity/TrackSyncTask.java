/*
 * Runs one server job on a background thread. The constructor used fixes kind and the target, and
 * the target's fields hold the activity and the arguments. The two delete jobs install a plain
 * TransferListener and connect before acting. The send job delegates to sendWayPoints and then
 * posts a dialog dismissal to the handler.
 */
package com.cyratia.activity;

import android.util.Log;
import client.TransferListener;
import task.BackgroundTask;

/**
 * One task class for three jobs, chosen by constructor: 0 deletes a track on the server, 1 sends waypoints, 2
 * deletes a waypoint on the server.
 */
class TrackSyncTask extends BackgroundTask
{
    public final int kind;
    final Object target;

    public TrackSyncTask(WayPointTransferRequest target)
    {
        kind = 2;
        this.target = target;
    }

    public TrackSyncTask(WayPointSendDialog target)
    {
        kind = 1;
        this.target = target;
    }

    public TrackSyncTask(TrackListActivity.RemoteDeleteListener target)
    {
        kind = 0;
        this.target = target;
    }


    @Override
    public void doWork()
    {
      switch (kind)
      {
      // The default branch handles kind 2, the only value the constructors set besides 0 and 1.
      default:
    	WayPointTransferRequest wpt = (WayPointTransferRequest)target;
        wpt.activity.serverClient.setListener(new TransferListener());
        // A connect failure is only logged; no message is shown.
        if (wpt.activity.serverClient.connect() != 0)
            Log.v("sTracksLog", wpt.activity.serverClient.getError());
        else
        {
            // Every ".wpt" in the name is removed, so "Summit.wpt" is deleted on the server as
            // "Summit".
            String wpname = wpt.name.replace(".wpt", "");
            if (!wpt.activity.serverClient.deleteWayPoint(wpname))
            	WayPointListActivity.showMessage(wpt.activity, "No such Waypoint on server", wpname);
        }
        break;
      case 1:
          WayPointSendDialog sdlg = (WayPointSendDialog)target;
          try
          {
              // Interruptions during either pause are ignored, and the job continues.
              Thread.sleep(500L);
          }
          catch (InterruptedException e)
          {
          }
          sdlg.activity.sendWayPoints(sdlg.files, sdlg.progress);
          try
          {
              Thread.sleep(1000L);
          }
          catch (InterruptedException e)
          {
          }
          // The dismissal is posted after the one-second pause, so the dialog closes on the
          // handler's thread.
          sdlg.activity.handler.post(new DismissDialogRunnable(this));
          break;
      case 0:
          final TrackListActivity.RemoteDeleteListener taskInfo = (TrackListActivity.RemoteDeleteListener)target;
          TrackListActivity a = taskInfo.activity;
          // The indicator stays up while connecting and deleting.
          a.showProgress(true);
          a.serverClient.setListener(new TransferListener());
          if (a.serverClient.connect() != 0)
          {
              a.writeLog(a.serverClient.getError());
              a.showProgress(false);
          }
          else
          {
              // On success the list reload clears the progress indicator; on failure it is cleared
              // here after the message, as it is when the server cannot be reached.
              if (a.serverClient.deleteTrack(taskInfo.name))
                  a.reloadTracks(1, false);
              else
              {
                  a.showMessage("Track not found", taskInfo.name);
                  a.showProgress(false);
              }
          }
          break;
    	}
    }
}
