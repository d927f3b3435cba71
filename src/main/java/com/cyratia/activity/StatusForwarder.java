package com.cyratia.activity;

import java.io.File;

import track.GpxReader;

/**
 * GPX reader that only forwards its reader messages to the activity log; all other callbacks keep
 * the base behavior.
 */
class StatusForwarder extends GpxReader {
    StatusForwarder(TrackListActivity this_activity, File gpx_file) {
        super(gpx_file);
        activity = this_activity;
    }
    final TrackListActivity activity;

    @Override
    public void onMessage(String log_message) {
        activity.writeLog(log_message);
    }
}
