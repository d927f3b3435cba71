/*
 * Applies one download progress step to the owner's progress dialog on the thread that runs it,
 * which is the activity handler when TrackListDownloadCallback posts it. Kind 0 sets the maximum,
 * and any other kind sets the current value.
 */
package com.cyratia.activity;

class DownloadProgressRunnable implements Runnable
{
    public final int kind;
    final TrackListDownloadCallback owner;
    final int value;

    public DownloadProgressRunnable(TrackListDownloadCallback owner, int value, int kind)
    {
      // Both branches store the same three values, because kind is already 0 in the case 0 branch.
      switch (kind)
      {
        default:
            this.kind = kind;
            this.owner = owner;
    	    this.value = value;
            break;
        case 0:
            this.kind = 0;
        	this.owner = owner;
        	this.value = value;
            break;
      }
    }

    public void run()
    {
      switch (kind)
      {
        default:
            // Skips the view call when the value equals the last one shown; otherwise the new
            // value is shown and then recorded in lastPercent.
            if (value != owner.lastPercent)
            {
                owner.progress.setProgress(value);
                owner.lastPercent = value;
            }
            break;
        case 0:
            // Kind 0 starts a new transfer: the maximum is set and the bar is reset to zero.
            owner.progress.setMax(value);
            owner.progress.setProgress(0);
            break;
        }
    }
}
