/*
 * Cancel handler that dismisses the CustomDialogFragment given at construction, not the
 * DialogInterface passed in, and then calls reset on it.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class DismissOnCancelListener implements DialogInterface.OnCancelListener
{
  final CustomDialogFragment dialog;


  DismissOnCancelListener(sTracksConfig config, CustomDialogFragment dialog)
  {
    this.dialog = dialog;
  }


  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.dialog.dismiss();
    this.dialog.reset();
  }

}
