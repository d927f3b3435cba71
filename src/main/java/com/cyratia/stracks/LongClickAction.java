/*
 * Packs one of three UI updates into a Runnable so it can be posted and run later; the constructor
 * chosen sets kind, and first and second carry that kind's two numbers.
 */
package com.cyratia.stracks;

import android.location.Location;

/**
 * Kind 0: a long press on the map while a dialog is open centres the map there; kind 1: download
 * progress in kB; kind 2: the tile download reaches a zoom level with its tile count.
 */
class LongClickAction implements Runnable {
    /**
     * 0 for a map long press (x, y in pixels), 1 for download progress (kB done, total kB), 2 for
     * a tile download level (tile count, zoom level).
     */
    public final int kind;
    final Object owner;
    final int first;
    final int second;

    LongClickAction(GestureHostView view, int x, int y) {
        kind = 0;
        owner = view;
        first = x;
        second = y;
    }

    LongClickAction(DownloadProgressListener listener, int kbytes, int total) {
        kind = 1;
        owner = listener;
        first = kbytes;
        second = total;
    }

    LongClickAction(BackgroundTask task, int count, int level) {
        kind = 2;
        owner = task;
        first = count;
        second = level;
    }

    public void run() {
        switch (kind) {
            case 0:
                GestureHostView view = (GestureHostView) owner;
                // The press's pixel position becomes a map location, which is logged and then made
                // the map centre.
                Location location = view.toLocation(first, second);
                view.layout.log(view.layout.format("long press: %.6f %.6f", location.getLatitude(), location.getLongitude()));
                view.setCenter(location.getLatitude(), location.getLongitude());
                break;
            case 1:
                DownloadProgressListener listener = (DownloadProgressListener) owner;
                // The maximum is set before the progress on each update.
                listener.callback.setMax(second);
                listener.callback.setProgress(first);
                break;
            // Covers kind 2; the task's owner must be a TileDownloadOkListener, whose outer dialog
            // holds the progress bar.
            default:
                TileDownloadOkListener c = (TileDownloadOkListener) ((BackgroundTask) owner).owner;
                // For example count 120 at level 14 shows "Zoom Level 14" with a maximum of 120.
                c.outer.downloadProgress.setMessage("Zoom Level " + second);
                c.outer.downloadProgress.setMax(first);
                // Progress restarts at 0 for each new zoom level.
                c.outer.downloadProgress.setProgress(0);
        }
    }
}
