/*
 * Streams one track file into a FIT writer through the TrackFile reading callbacks. It writes the
 * header on track start, one record per point and the footer at track end. When the file has no
 * points, it logs a line and closes the writer. Points are counted on the activity's shared
 * exportedCount, which drives the progress posts.
 */
package com.cyratia.activity;

import android.location.Location;

import java.io.File;

import app.dialog.ProgressDialog;
import track.FitWriter;
import track.TrackFile;

class FitExportListener extends TrackFile {
    final TrackListActivity activity;
    final FitWriter writer;
    final ProgressDialog progressDialog;

    FitExportListener(TrackListActivity this_activity,
        File input_file, FitWriter fit_writer, ProgressDialog dialog) {
        super(input_file);
        activity = this_activity;
        writer = fit_writer;
        progressDialog = dialog;
    }

    @Override
    public void onLog(String result_status, String status_message) {
        activity.writeLog(status_message);
    }

    @Override
    public void onTrackStart(int track_count, long total_sport) {
        writer.writeHeader(total_sport);
    }

    @Override
    public boolean onTrackPoint(int point_count,
        Location read_location,
        double distance_total,
        double dummy_speed,
        double ascent_total,
        int heart_rate,
        int cycling_rpm,
        int power_watt,
        int temperature) {
        activity.exportedCount++;
        // Every 100th point of the export, and only when a progress dialog was given, a
        // DismissDialogRunnable is posted to the UI handler.
        if ((progressDialog != null) && (activity.exportedCount % 100 == 0)) {
            activity.handler.post(new DismissDialogRunnable(this));
        }
        long time_millisec = read_location.getTime();
        double longitude = read_location.getLongitude();
        double latitude = read_location.getLatitude();
        double altitude = read_location.getAltitude();
        // Values are narrowed for the writer: altitude, ascent and distance become float, and
        // speed is truncated to int, so 5.9 becomes 5.
        writer.writeRecord(time_millisec,
                longitude,
                latitude,
                (float)altitude,
                (float)ascent_total,
                (float)distance_total,
                (int)dummy_speed,
                heart_rate,
                cycling_rpm,
                power_watt,
                temperature);
        return true;
    }

    @Override
    public void onTrackEnd(int to_expand) {
        // Only the footer is written here; the writer is closed here only on the empty path.
        writer.writeFooter();
    }

    @Override
    public void onEmpty() {
        activity.writeLog("export_fit: 0 points.");
        writer.close();
    }
}
