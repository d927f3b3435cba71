/*
 * Shows a message as a long styled toast with black text, using the application context. As a
 * Runnable it can be posted to a handler, so threads other than the UI thread can show messages.
 */
package com.cyratia.activity;

import android.graphics.Color;
import android.widget.Toast;
import app.dialog.StyledToast;

class ShowMessageRunnable implements Runnable
{
    final TrackListActivity activity;
    final String message;

    ShowMessageRunnable(TrackListActivity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    public void run()
    {
        StyledToast toast = new StyledToast(activity.appContext, message, R.drawable.toast_style_2);
        toast.setTextColor(Color.BLACK);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
