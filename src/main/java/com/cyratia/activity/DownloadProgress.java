/*
 * Runnable that shows the name and count of the current download on the activity's progress
 * dialog.
 */
package com.cyratia.activity;

  class DownloadProgress implements Runnable {
    final String     text;
    final int        total;
    final int        current;
    final TrackListActivity.TrackDownloadTask owner;

    DownloadProgress(TrackListActivity.TrackDownloadTask owner, String text, int total, int current) {
      this.owner = owner;
      this.text = text;
      this.total = total;
      this.current = current;
    }

    @Override
    public void run() {
      String text = this.text;
      if (this.total > 1) {
        // With more than one item, formatText puts a counter before the text, e.g. current 3 and
        // total 10 give 3/10 and three spaces before it.
        text = owner.activity.formatText("%d/%d   %s", current, total, this.text);
      }
      owner.activity.progressDialog.setMessage(text);
      // Resets the bar to zero for each new item.
      owner.activity.progressDialog.setProgress(0);
      }
    }
