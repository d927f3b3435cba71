/*
 * On click, returns the chosen track file to the caller as the activity result and closes the
 * activity.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class LoadTrackAction implements DialogInterface.OnClickListener {
  final TrackListActivity activity;
  final File                file;

  LoadTrackAction(TrackListActivity mainActivity, File file) {
    this.activity = mainActivity;
    this.file = file;
    }

  @Override
  public void onClick(DialogInterface dialog, int index) {
    Intent intent = new Intent();
    intent.putExtra("extra_file_path", file.getAbsolutePath());
    // A resume value of 0 is sent with the path; the clicked index is ignored.
    intent.putExtra("extra_resume", 0);
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
    }
  }
