package com.cyratia.activity;

import android.util.Log;
import app.dialog.ProgressDialog;
import client.TransferListener;
import task.BackgroundTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Receives the waypoint file from the server, then writes each line to its own file in
 * wayPointFolder.
 */
class WayPointFileImportTask extends BackgroundTask
{
    final WayPointListActivity activity;
    final File file;
    final ProgressDialog progress;

    WayPointFileImportTask(WayPointListActivity activity, File file, ProgressDialog progress)
    {
        this.activity = activity;
        this.file = file;
        this.progress = progress;
    }

    @Override
    public void doWork()
    {
        try
        {
            // Pause so the progress dialog is shown before the transfer starts.
            Thread.sleep(500L);
        }
        catch (InterruptedException e) { }

        WayPointListActivity a = activity;
        File file = this.file;
        ProgressDialog progress = this.progress;

        Log.v("sTracksLog", (new StringBuilder()).append("receive_wp: file = ").append(file.getName()).toString());
        // Without a progress dialog a plain TransferListener listener is used, so there are no UI
        // updates.
        TransferListener listener = progress != null ? new WayPointDownloadListener(a, progress) : new TransferListener();
        a.serverClient.setListener(listener);
        // A file left from an earlier receive is not imported again when this one fails.
        file.delete();
        if (a.serverClient.connect() != 0)
            Log.v("sTracksLog", a.serverClient.getError());
        else
            a.serverClient.receiveWayPoints(file);
        // split the received file into one file per waypoint
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(this.file));
            String line;
            // Each line needs at least three space-separated fields, the third is the name, with ~
            // standing for a space; shorter lines are skipped.
            while ((line = reader.readLine()) != null)
            {
                String fields[];
                fields = line.split(" ");
                if (fields.length < 3)
                    continue;
                String fileName = (new StringBuilder())
                		.append(fields[2].replaceAll("~", " "))
                		.append(".wpt").toString();
                File wptFile = new File(this.activity.wayPointFolder, fileName);
                // Names that resolve outside wayPointFolder, such as those containing "..", are
                // skipped.
                if (!isInsideFolder(new File(this.activity.wayPointFolder, ""), wptFile))
                    continue;
                BufferedWriter writer = new BufferedWriter(new FileWriter(wptFile));
                writer.write(line);
                writer.newLine();
                writer.close();
            }
            reader.close();
        }
        catch (Exception exception)
        {
        }
        try
        {
            Thread.sleep(1000L);
        }
        catch (InterruptedException e) { }
        activity.handler.post(new DismissDialogRunnable(this));
    }

    /**
     * Compares canonical paths with a trailing separator so that "/wp2" does not count as inside
     * "/wp".
     */
    private static boolean isInsideFolder(File folder, File file) throws java.io.IOException
    {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
