/*
 * Abstract base for a background task; it only stores the owning dialog and a progress dialog for
 * subclasses to use.
 */
package com.cyratia.stracks;

import app.dialog.ProgressDialog;
import task.BackgroundTask;

/**
 * Fetches the web bookmarks in the background.
 */
abstract class BookmarkFetchTask extends BackgroundTask {
    final sTracksDialog outer;
    final ProgressDialog dialog;

    BookmarkFetchTask(sTracksDialog outer, ProgressDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }
}
