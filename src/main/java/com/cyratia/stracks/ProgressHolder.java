package com.cyratia.stracks;

import app.dialog.ProgressDialog;

/**
 * A progress dialog whose message is set from another thread.
 */
class ProgressHolder {
    final ProgressDialog dialog;

    ProgressHolder(ProgressDialog dialog) {
        this.dialog = dialog;
    }
}
