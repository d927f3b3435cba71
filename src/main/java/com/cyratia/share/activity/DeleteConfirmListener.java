/*
 * Confirmation handler for deleting one entry: a plain file is deleted at once and the listing
 * refreshed, while a folder is handed to a FolderDeleteTask together with a progress dialog shown
 * first.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

import app.dialog.ProgressDialog;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final FileExplorerActivity activity;
    final File file;

    DeleteConfirmListener(FileExplorerActivity activity, File file)
    {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (file.isDirectory())
        {
            // create progress dialog
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setProgressStyle(0);
            progress.setMessage("Deleting Folder");
            progress.show();
            // start background action
            new FolderDeleteTask(activity, file, progress).start();
        }
        else
        {
            // The boolean result of delete() is ignored; the refresh that follows is the only sign
            // of whether the file is gone.
            file.delete();
            activity.refresh();
        }
    }
}
