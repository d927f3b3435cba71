/*
 * Background task that starts a WayPointFileImportTask on tmp.wpt in the activity's temporary
 * folder. That task deletes and re-receives the file, splits it into one waypoint file per line
 * and dismisses the dialog.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;
import task.BackgroundTask;

import java.io.File;

class WayPointReceiveTask extends BackgroundTask
{
    final WayPointReceiveDialog owner;
    final ProgressDialog progress;

    WayPointReceiveTask(WayPointReceiveDialog owner, ProgressDialog progress)
    {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void doWork()
    {
        WayPointListActivity a = owner.activity;
        ProgressDialog progress = this.progress;
        // The same fixed path is reused for every receive.
        File file = new File(a.tmpFolder, "tmp.wpt");
        (new WayPointFileImportTask(a, file, progress)).start();
    }
}
