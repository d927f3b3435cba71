/*
 * TrackFile reader that forwards only its log messages to the activity log; the status argument is
 * dropped.
 */
package com.cyratia.activity;

import java.io.File;

import track.TrackFile;

class ExportStatusListener extends TrackFile {
    final TrackListActivity activity;

    ExportStatusListener(TrackListActivity this_activity, File source_file) {
        super(source_file);
        activity = this_activity;
    }

    @Override
    public void onLog(String result_status, String status_message) {
        activity.writeLog(status_message);
    }
}
