/*
 * Shows a titled message dialog, built on the activity's context, with a single "continue" button
 * that has no listener of its own. As a Runnable it can be posted to a handler from a worker
 * thread.
 */
package com.cyratia.activity;

import app.dialog.CustomDialogFragment;

class WayPointMessageDialogRunnable implements Runnable
{
    final WayPointListActivity activity;
    final String title;
    final String message;

    WayPointMessageDialogRunnable(WayPointListActivity activity, String title, String message)
    {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    public void run()
    {
        CustomDialogFragment dialog = new CustomDialogFragment(activity.context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setRightButton("continue", null);
        dialog.show();
    }
}
