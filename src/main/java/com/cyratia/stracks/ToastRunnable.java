/*
 * Runnable that shows the message as a long StyledToast with black text on the toast_frame
 * drawable, using the dialog's context; it builds a new toast each time it runs.
 */
package com.cyratia.stracks;

import android.graphics.Color;
import android.widget.Toast;

import app.dialog.StyledToast;

class ToastRunnable implements Runnable 
{
  final sTracksDialog dialog;

  final String message;


  ToastRunnable (sTracksDialog dialog, String message)
  {
      this.dialog = dialog;
      this.message = message;
  }


  @Override
  public void run()
  {
    StyledToast toast = new StyledToast(dialog.context, message, R.drawable.toast_frame);

    toast.setTextColor(Color.BLACK);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }

}
