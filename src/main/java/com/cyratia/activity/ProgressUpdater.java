package com.cyratia.activity;

/**
 * Posted from a GpxExportTask to move its dialog's bar: kind 0 sets it to the task's current
 * count, and any other kind sets it to its total.
 */
class ProgressUpdater implements Runnable {
    public final int kind;
    final TrackListActivity.GpxExportTask owner;

    public ProgressUpdater(TrackListActivity.GpxExportTask this_owner, int this_kind) {
        kind = this_kind;
        owner = this_owner;
    }

    @Override
    public void run() {
        if (kind == 0) {
            owner.dialog.setProgress(owner.count);
        }
        else {
            owner.dialog.setProgress(owner.total);
        }
    }
}
