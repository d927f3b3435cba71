/*
 * Carries a transfer progress update to the owner listener's progress dialog, on the thread that
 * runs it. Kind 0 sets the maximum and resets the bar; any other kind sets the current value, with
 * no check for repeats.
 */
package com.cyratia.activity;

class TrackListProgressRunnable implements Runnable
{
    public final int kind;
    final TrackListActivity.TransferProgressListener owner;
    final int value;

    public TrackListProgressRunnable(TrackListActivity.TransferProgressListener owner, int value, int kind)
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
        switch (kind)
        {
        default:
            owner.progress.setProgress(value);
            break;
        case 0:
            owner.progress.setMax(value);
            owner.progress.setProgress(0);
            break;
        }
    }
}
