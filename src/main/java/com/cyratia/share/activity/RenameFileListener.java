/*
 * Rename OK handler: it moves the file to the typed name inside the explorer's current directory
 * and refreshes the listing.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

class RenameFileListener implements DialogInterface.OnClickListener
{
    final FileExplorerActivity activity;
    final EditText nameField;
    final File file;

    RenameFileListener(FileExplorerActivity activity, EditText nameField, File file)
    {
        this.activity = activity;
        this.nameField = nameField;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String name = nameField.getText().toString();
        // An empty field makes the target the current directory itself.
        File newFile = new File(activity.currentDir, name);
        // The boolean result is ignored; the refreshed listing is the only feedback on whether the
        // rename happened.
        file.renameTo(newFile);
        activity.refresh();
    }
}
