/*
 * Closes the wrapped custom dialog when a dialog button is clicked, whatever button id is passed.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class DismissClickListener implements DialogInterface.OnClickListener {

final CustomDialogFragment dialog;

DismissClickListener(sTracksConfig config, CustomDialogFragment dialog) {
    this.dialog = dialog;
}

@Override
public void onClick(DialogInterface dialogInterface, int i) {
    dialog.close();
}
}
