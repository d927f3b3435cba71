/*
 * Single Runnable that carries one of ten UI updates and is posted to the UI thread by the objects
 * it takes. Each constructor stores its argument in target and fixes kind. run switches on kind
 * and casts target back to that type, so kind and target type must always match.
 */
package com.cyratia.activity;

import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import marker.ConstructorTag;

/**
   * Verschiedene UI-Aktualisierungen, die als Runnable gepostet werden
   */
  class DismissDialogRunnable implements Runnable {
    /**
     * The object the chosen action reads from; its real type is set by the constructor used.
     */
    final Object target;
    public final int kind;

    public DismissDialogRunnable(TrackSyncTask syncTask) {
      kind = 3;
      target = syncTask;
    }

    public DismissDialogRunnable(TrackListActivity.ListUpdater trackByExtensionEntry) {
      kind = 2;
      target = trackByExtensionEntry;
    }

    @Override
    public void run() {
      // Kind values: 0 TrackRecorder, 1 FitExportListener, 2 ListUpdater, 3 TrackSyncTask, 4
      // WayPointFileImportTask, 5 and 7 HighlightResetThread, 6 ExportFileTask, 8
      // BookmarkCancelListener, 9 BrowserViewClient.
      switch (kind) {
          // Fills the bar to the recorder's total length once an import has finished.
          case 0:
              ((TrackRecorder)target).progressBar.setProgress(((TrackRecorder)target).totalLength);
              break;
              
          case 1:
              ((FitExportListener)target).progressDialog.setProgress(((FitExportListener)target).activity.exportedCount);
              break;
              
          // Redraws the track list through the activity's adapter.
          case 2:
              ((TrackListActivity.ListUpdater)target).activity.adapter.notifyDataSetChanged();
              break;
              
          case 3:
              ((WayPointSendDialog)((TrackSyncTask)target).target).progress.close();
              break;
              
          // Closes the import progress first, then reloads the way point list.
          case 4:
              ((WayPointFileImportTask)target).progress.close();
              ((WayPointFileImportTask)target).activity.updateList();
              break;

          case 5:
              ((TextView)((HighlightResetThread)target).view).setTextColor(Color.BLACK);
              ((TextView)((HighlightResetThread)target).view).setBackgroundColor(Color.WHITE);
              break;
          
          // Reads a location from the activity's track using the task's requestCode and action,
          // then inserts it at index size plus one.
          case 6: {
              ExportFileTask task = (ExportFileTask)target;
              Location location = ((MapGestureListener)task.target).owner.activity.track.getLocation(task.requestCode, task.action);
              int trkpkt = ((MapGestureListener)task.target).owner.activity.track.size();
              ((MapGestureListener)task.target).owner.activity.track.insert(location, trkpkt+1);
              break;
          }
              
          // Unlike kind 5, which also sets black text on a TextView, this resets only the
          // background of an ImageView to white.
          case 7:
              ((ImageView)((HighlightResetThread)target).view).setBackgroundColor(Color.WHITE);
              break;
              
          // Kinds 8 and 9 set the decor view's system UI visibility after the bookmark dialog is
          // cancelled or a page finishes loading.
          case 8: {
              View decorView = ((WebViewActivity.BookmarkCancelListener)target).activity.decorView;
              int flags = WebViewActivity.NO_FLAGS;
              decorView.setSystemUiVisibility(4102);
              break;
          }
              
          case 9: {
              View decorView = ((WebViewActivity.BrowserViewClient)target).activity.decorView;
              int flags = WebViewActivity.NO_FLAGS;
              decorView.setSystemUiVisibility(4102);
              break;
          }
      }
    }
    
    public DismissDialogRunnable(HighlightResetThread disable) {
        kind = 5;
        target = disable;
    }
    
    /**
     * The ConstructorTag only selects this overload, which gives kind 7 instead of 5 for the same
     * target type.
     */
    public DismissDialogRunnable(HighlightResetThread reset, ConstructorTag tag) {
        kind = 7;
        target = reset;
    }
    
    public DismissDialogRunnable(WebViewActivity.BookmarkCancelListener decorView) {
      kind = 8;
      target = decorView;
  }
    
    public DismissDialogRunnable(WebViewActivity.BrowserViewClient decorView) {
        kind = 9;
        target = decorView;
    }
    
    public DismissDialogRunnable(WayPointFileImportTask removeTask) {
        kind = 4;
        target = removeTask;
    }
    
    public DismissDialogRunnable(FitExportListener finishTask) {
      kind = 1;
      target = finishTask;
    }
    
    public DismissDialogRunnable(ExportFileTask exportFileTask) {
      kind = 6;
      target = exportFileTask;
    }
    
    public DismissDialogRunnable(TrackRecorder setProgress) {
        kind = 0;
        target = setProgress;
    }
  
  }
