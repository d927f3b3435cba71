/*
 * Button handler that dismisses the CustomDialogFragment given at construction, not the
 * DialogInterface passed to onClick, and then calls reset on it.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class DismissDialogClickListener implements DialogInterface.OnClickListener
{
  final CustomDialogFragment dialog;


  DismissDialogClickListener(sTracksConfig config, CustomDialogFragment dialog)
  {
    this.dialog = dialog;
  }


  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.dialog.dismiss();
    this.dialog.reset();
  }

}
