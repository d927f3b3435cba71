/*
 * Wraps a message so it can be posted as a Runnable and later shown via showDialog, untitled, with
 * the default timeout.
 */
package com.cyratia.stracks;

    class ShowDialogTask implements Runnable {

        //
        sTracksDialog dialog;
        //
        String message;

        ShowDialogTask(sTracksDialog dialog, String message) {
            //
            this.dialog = dialog;
            this.message = message;
        }

        public void run() {
            dialog.showDialog(message, null, sTracksDialog.defaultValue);
        }
    }
