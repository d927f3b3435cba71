/*
 * Applies a progress value to a progress dialog when run. With a message, it instead swaps in the
 * text, clears the count format and resets the bar to zero.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;

class MessageRunnable implements Runnable {
    final ProgressDialog progressDialog;
    final int value;
    final String message;

    MessageRunnable(TrackListActivity this_activity, ProgressDialog this_dialog, int this_value, String this_message) {
        message = this_message;
        value = this_value;
        progressDialog = this_dialog;
    }

    @Override
    public void run() {
        progressDialog.setProgress(value);
        if (message != null) {
            progressDialog.setProgressFormat("");
            progressDialog.setMessage(message);
            progressDialog.setProgress(0);
        }
    }
}
