/*
 * Click listener that closes the custom dialog fragment it holds.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

  class CloseDialogAction implements DialogInterface.OnClickListener {
    final CustomDialogFragment dialog;

    CloseDialogAction(TrackListActivity trackListActivity, CustomDialogFragment dialog) {
      this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
      // this.dialog is needed because the onClick parameter of the same name hides the field.
      this.dialog.close();
    }
  }
