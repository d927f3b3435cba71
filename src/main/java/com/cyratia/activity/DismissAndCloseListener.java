/*
 * On click, reloads the way point list and then closes the custom dialog fragment it was built
 * with.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class DismissAndCloseListener implements DialogInterface.OnClickListener {
  final WayPointListActivity activity;
  final CustomDialogFragment dialog;

  DismissAndCloseListener(WayPointListActivity activity, CustomDialogFragment dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.updateList();
    dialog.close();
  }
}
