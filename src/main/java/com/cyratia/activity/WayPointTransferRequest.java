/*
 * Click handler that removes a file from disk and from the activity's list, then refreshes the
 * list and closes the dialog. It starts a sync task only if the checkbox is ticked.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.dialog.CustomDialogFragment;

import java.io.File;

         /**
   * Löscht die Datei; ist die Checkbox gesetzt, wird der Task gestartet.
   */
  class WayPointTransferRequest implements DialogInterface.OnClickListener {
    final WayPointListActivity activity;
    final File         file;
    final CustomDialogFragment dialog;
    final CheckBox     box;
    final String       name;

    WayPointTransferRequest(WayPointListActivity activity, File file, CustomDialogFragment dialog,
        CheckBox box, String name) {
      this.activity = activity;
      this.file = file;
      this.dialog = dialog;
      this.box = box;
      this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      file.delete();
      // Removing the entry from files before notifyDataSetChanged lets the adapter redraw without
      // it.
      activity.files.remove(file);
      activity.adapter.notifyDataSetChanged();
      dialog.close();
      if (box.isChecked()) {
        // The task receives this request object as its source.
        new TrackSyncTask(this).start();
      }
    }
  }
