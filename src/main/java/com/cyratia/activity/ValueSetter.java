/*
 * Runnable that sets a progress dialog's maximum when it is posted and run on the UI thread.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;

class ValueSetter implements Runnable {
    final ProgressDialog dialog;
    final int value;

    ValueSetter(TrackListActivity this_activity, ProgressDialog this_dialog, int this_value) {
        dialog = this_dialog;
        value = this_value;
    }

    @Override
    public void run() {
        dialog.setMax(value);
    }
}
