package com.cyratia.activity;

/**
 * Moves the import's progress bar: kind 0 to the points read so far, kind 1 to the end.
 */
class ProgressStepRunnable implements Runnable
{
    final GpxImportListener owner;
    final int kind;

    ProgressStepRunnable(GpxImportListener owner, int kind)
    {
        this.owner = owner;
        this.kind = kind;
    }

    public void run()
    {
        owner.progressBar.setProgress(kind == 0 ? owner.pointCount : owner.pointLimit);
    }
}
