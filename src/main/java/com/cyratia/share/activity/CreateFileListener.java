/*
 * Dialog OK handler that writes the typed content into a file named by the typed name inside the
 * explorer's current directory, reports a write failure through the activity's handler, and then
 * refreshes the listing.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class CreateFileListener implements DialogInterface.OnClickListener
{
    final FileExplorerActivity activity;
    final EditText nameField;
    final EditText contentField;

    CreateFileListener(FileExplorerActivity activity, EditText nameField, EditText contentField)
    {
        this.activity = activity;
        this.nameField = nameField;
        this.contentField = contentField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String name = nameField.getText().toString();
        String content = contentField.getText().toString();
        // The name is resolved against currentDir exactly as typed; a file that already has this
        // name is truncated and overwritten by FileOutputStream.
        File file = new File(activity.currentDir, name);
        try
        {
            FileOutputStream stream = new FileOutputStream(file);
            // getBytes() encodes with the platform default charset.
            byte[] bytes = content.getBytes();
            stream.write(bytes, 0, bytes.length);
            stream.close();
        }
        catch (IOException e)
        {
            // The user learns that the file was not saved.
            activity.handler.post(new MessageRunnable(activity, activity, e.toString()));
        }
        // Runs after both success and failure, so the listing always reflects what actually landed
        // on disk.
        activity.refresh();
    }
}
