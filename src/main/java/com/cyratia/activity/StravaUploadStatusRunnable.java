/*
 * Updates the activity's shared progress dialog for a Strava upload status check, on whichever
 * thread runs it. Kind 0 prepares a 0–100 percent display that starts at 10; any other kind sets
 * the bar to 100.
 */
package com.cyratia.activity;

class StravaUploadStatusRunnable implements Runnable
{
    public final int kind;
    final TrackListActivity.StravaUploadTask owner;

    public StravaUploadStatusRunnable(TrackListActivity.StravaUploadTask owner, int kind)
    {
        // Both branches make the same assignments, because kind is 0 in the second one.
        switch(kind)
        {
          default:
              this.kind = kind;
              this.owner = owner;
              break;
          case 0:
              this.kind = 0;
              this.owner = owner;
              break;
        }
    }

    public void run()
    {
        switch(kind)
        {
          default:
              owner.activity.progressDialog.setProgress(100);
              break;
          case 0:
              owner.activity.progressDialog.setMessage("Strava Upload Status ...");
              owner.activity.progressDialog.setMax(100);
              // Shows the value as a right-aligned percentage; 10 displays as " 10 %".
              owner.activity.progressDialog.setProgressFormat("%3d %%");
              owner.activity.progressDialog.setProgress(10);
              break;
        }
    }
}
