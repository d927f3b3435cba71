/*
 * When the tile menu dialog is cancelled, starts a BackgroundTask owned by this listener and then
 * closes the dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class MenuCancelListener implements DialogInterface.OnCancelListener {
final TrackMenuListener menu;
final CustomDialogFragment dialog;

MenuCancelListener(TrackMenuListener menu, CustomDialogFragment dialog) {
    this.menu = menu;
    this.dialog = dialog;
}

@Override
public void onCancel(DialogInterface dialogInterface) {
    new BackgroundTask(this).start();
    dialog.close();
}
}
