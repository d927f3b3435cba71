/*
 * Applies a waypoint download value to the owner's progress dialog on the thread that runs it.
 * Kind 0 sets the maximum and resets the bar to zero; any other kind sets the current value.
 */
package com.cyratia.activity;

class WayPointDownloadProgressRunnable implements Runnable
{
    public final int kind;
    final WayPointDownloadListener owner;
    final int value;

    public WayPointDownloadProgressRunnable(WayPointDownloadListener owner, int value, int kind)
    {
        // Both branches store the same values, because kind is 0 in the second one.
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
        if (kind != 0)
            owner.progress.setProgress(value);
        else
        {
            owner.progress.setMax(value);
            owner.progress.setProgress(0);
        }
    }
}
