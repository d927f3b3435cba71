/*
 * A TrackFile for one file that sends its log output to the track list activity's log; onLog
 * ignores its file argument.
 */
package com.cyratia.activity;

import track.TrackFile;

import java.io.File;

class TrackListOutputListener extends TrackFile
{
    final TrackListActivity activity;

    TrackListOutputListener(TrackListActivity activity, File file)
    {
        super(file);
        this.activity = activity;
    }

    @Override
    public void onLog(String file, String text)
    {
        activity.writeLog(text);
    }
}
