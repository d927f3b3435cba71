/*
 * TrackFile over one file that sends each result value to showResult on the activity of whichever
 * object created it.
 */
package com.cyratia.activity;

import java.io.File;

import track.TrackFile;

   class FileStatsReader extends TrackFile {
    /**
     * Creator of this reader; kind records its type so that onResult can cast it back.
     */
    final Object target;
    public final int kind;

    public FileStatsReader(TrackListActivity.EditOkListener editOkListener, File file) {
        super(file);
        kind = 1;
        target = editOkListener;
    }

    public FileStatsReader(TrackRecorder trackRecorder, File file) {
      super(file);
      kind = 0;
      target = trackRecorder;
  }

    public FileStatsReader(FilterClickListener filterClickListener, File file) {
        super(file);
        kind = 2;
        target = filterClickListener;
    }

    public FileStatsReader(TrackListActivity.TrackDetailsTask detailsTask, File file) {
        super(file);
        kind = 3;
        target = detailsTask;
    }

    @Override
    public void onResult(String key, String value) {
        switch (kind) {
            case 0:
                ((TrackRecorder)target).activity.showResult(value);
                break;
        
            case 1:
                ((TrackListActivity.EditOkListener)target).activity.showResult(value);
                break;
                
            case 2:
                ((FilterClickListener)target).activity.showResult(value);
                break;
                
            case 3:
                ((TrackListActivity.TrackDetailsTask)target).activity.showResult(value);
                break;
        }
    }
}
