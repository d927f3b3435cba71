package com.cyratia.activity;

/**
 * Shows a recorder's progress on its progress bar.
 */
class RecorderProgressRunnable implements Runnable
{
    final TrackRecorder owner;
    final float progress;

    RecorderProgressRunnable(TrackRecorder owner, float progress)
    {
        this.owner = owner;
        this.progress = progress;
    }

    public void run()
    {
        owner.progressBar.setProgress((int) progress);
    }
}
