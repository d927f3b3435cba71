package com.cyratia.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short toast shown in the given activity; the WebViewActivity argument is not stored.
 */
class ToastRunnable implements Runnable
{
    final Activity activity;
    final String message;

    ToastRunnable(WebViewActivity webViewActivity, Activity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    public void run()
    {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
