/*
 * Runnable that shows a prepared dialog fragment when it runs, so that showing the dialog can be
 * posted to run later.
 */
package com.cyratia.stracks;

import app.dialog.CustomDialogFragment;

class DialogShowTask implements Runnable {

    final CustomDialogFragment dialog;

    DialogShowTask(sTracksDialog owner,CustomDialogFragment dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        dialog.show();
    }
}
