/*
 * Dialog button handler that ignores which button was pressed and only asks the explorer activity
 * to refresh its listing.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

class CancelCreateListener implements DialogInterface.OnClickListener
{
    final FileExplorerActivity activity;

    CancelCreateListener(FileExplorerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.refresh();
    }
}
