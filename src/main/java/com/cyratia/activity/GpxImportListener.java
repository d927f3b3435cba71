/*
 * Turns each GPX point delivered by GpxReader into a TrackPoint carrying running distance and
 * ascent, and passes it to the import writer. The fields hold state across callbacks: last
 * location, altitude reference, totals and count. So one instance serves a single file whose
 * points arrive in order. A progress step is posted for every point and a final step on finish.
 */
package com.cyratia.activity;

import android.location.Location;
import android.widget.ProgressBar;

import java.io.File;

import track.GpxImportWriter;
import track.GpxReader;
import track.TrackPoint;

class GpxImportListener extends GpxReader {
    final TrackListActivity activity;
    final ProgressBar progressBar;
    final GpxImportWriter writer;
    final int pointLimit;

    double totalDistance = 0;
    double totalAscent = 0;
    double lastAltitude = 0;
    Location lastLocation = null;
    int pointCount = 0;

    GpxImportListener(TrackListActivity this_activity, 
        File gpx_file,
        ProgressBar progress_bar,
        GpxImportWriter out_writer,
        int point_limit) {
        super(gpx_file);
        activity = this_activity;
        progressBar = progress_bar;
        writer = out_writer;
        pointLimit = point_limit;
    }

    @Override
    public boolean onPoint(int sequence_number, Location read_location, int type, int artifact) {
        pointCount++;
        if (progressBar != null) activity.handler.post(new ProgressStepRunnable(this, 0));
        if (lastLocation != null) {
            // distanceTo gives meters between consecutive points; the first point adds nothing.
            double delta_distance = read_location.distanceTo(lastLocation);
            totalDistance += delta_distance;
        }
        double altitude = read_location.getAltitude();
        // The first point sets the altitude reference.
        if (lastLocation == null) {
            lastAltitude = altitude;
        }
        else {
            double delta_altitude = altitude - lastAltitude;
            // ignore altitude noise of up to 2 m
            if (Math.abs(delta_altitude) > 2.0) {
                // The reference moves only on a change of more than 2 m, so slow climbs still add
                // up: 100, 101.5, 103 adds 3 at the third point. A drop of more than 2 m moves the
                // reference without adding.
                if (delta_altitude > 0) totalAscent += delta_altitude;
                lastAltitude = altitude;
            }
        }
        TrackPoint destination = new TrackPoint(0, read_location, totalDistance, totalAscent, type, artifact, 0, 0);
        writer.writePoint(destination);
        lastLocation = read_location;
        return true;
    }

    @Override
    public void onMessage(String log_message) {
        activity.writeLog(log_message);
    }

    @Override
    public void onFinish() {
        activity.writeLog("import_gpx: " + pointCount + " points.");
        // The final step is posted even when no progress bar was given.
        activity.handler.post(new ProgressStepRunnable(this, 1));
    }
}
