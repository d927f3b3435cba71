/*
 * Dialog handler that empties a folder and refreshes the way point list.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import java.io.File;

/**
   * Löscht alle Dateien des Ordners
   */
  class DeleteAllFilesClickListener implements DialogInterface.OnClickListener {
    final WayPointListActivity activity;
    final File    folder;

    DeleteAllFilesClickListener(WayPointListActivity activity, File folder) {
      this.activity = activity;
      this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      // folder must be an existing directory. Only plain files are deleted; subfolders and their
      // contents stay.
      for (File file : folder.listFiles()) {
        if (file.isFile()) {
          file.delete();
        }
      }
      // Refreshes after all deletions so the list shows the emptied folder.
      activity.updateList();
    }
  }
