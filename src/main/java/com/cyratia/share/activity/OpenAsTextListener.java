/*
 * OK handler of the open-as-text prompt: it asks the activity to open the file as text and then
 * refreshes the listing.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

import java.io.File;

class OpenAsTextListener implements DialogInterface.OnClickListener
{
    final FileExplorerActivity activity;
    final File file;

    OpenAsTextListener(FileExplorerActivity activity, File file)
    {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.openAsText(file);
        activity.refresh();
    }
}
