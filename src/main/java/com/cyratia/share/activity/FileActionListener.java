/*
 * Handles a choice from a file's action dialog: open with another app by extension, share, delete,
 * rename, or return the path to the caller. Open, delete and rename branch into further dialogs
 * whose listeners call back into the activity. Delete and rename are gated by the activity's
 * readOnly flag. The action dialog is closed after every choice.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import app.dialog.CustomDialogFragment;

import java.io.File;

class FileActionListener implements DialogInterface.OnClickListener
{
    final FileExplorerActivity activity;
    final File file;
    /**
     * The action dialog this listener belongs to; it is closed at the end of every onClick.
     */
    final CustomDialogFragment builder;

    FileActionListener(FileExplorerActivity activity, File file, String action, int selectPos,
                            CustomDialogFragment builder)
    {
        this.activity = activity;
        this.file = file;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which maps to 0 open, 1 share, 2 delete, 3 rename, 4 return to caller; any other index
        // does nothing but still closes the dialog.
        switch (which)
        {
            case 0:
            {
                // get mime type from extension
                String name = file.getName();
                String ext = null;
                // Suffix checks are case-sensitive, so "photo.jpg" maps to image/jpg but
                // "PHOTO.JPG" falls through to null and the open-as-text prompt.
                if (name.endsWith(".txt")) ext = "text/plain";
                else if (name.endsWith(".html")) ext = "text/html";
                else if (name.endsWith(".htm")) ext = "text/html";
                else if (name.endsWith(".pdf")) ext = "application/pdf";
                else if (name.endsWith(".jpg")) ext = "image/jpg";
                else if (name.endsWith(".jpeg")) ext = "image/jpg";
                else if (name.endsWith(".png")) ext = "image/png";
                else if (name.endsWith(".mp3")) ext = "audio/mpeg";
                else ext = null;
                // unknown type: ask to open as text
                if (ext == null)
                {
                    // This local builder shadows the field; the field is still the one closed at
                    // the end.
                    CustomDialogFragment builder = new CustomDialogFragment(activity);
                    builder.setTitle(file.getName());
                    builder.setMessage("Open as text ?");
                    builder.setRightButton("OK", new OpenAsTextListener(activity, file));
                    builder.setLeftButton("Cancel", new CancelOpenAsTextListener(activity));
                    builder.show();
                }
                // open with external app
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    try
                    {
                        Uri uri = FileProvider.getUriForFile(activity, activity.authority, file);
                        intent.setDataAndType(uri, ext);
                        // The receiving app gets temporary read access to the content URI only
                        // through this flag.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                    }
                    catch (RuntimeException e)
                    {
                        // No app for the type, or a file the provider does not serve.
                        activity.handler.post(new MessageRunnable(activity, activity, e.toString()));
                    }
                }
                break;
            }
            case 2:
            {
                // The delete prompt is shown unless the explorer is read-only; map files can always
                // be deleted. Otherwise the "Read Only" message is posted.
                if (!activity.readOnly || file.getPath().indexOf("/maps/")!=-1)
                {
                    // Any path containing "/maps/", for example ".../maps/a.map", reaches this
                    // prompt even when readOnly is set.
                    CustomDialogFragment builder = new CustomDialogFragment(activity);
                    if (file.isDirectory()) builder.setTitle("Delete Folder");
                    else builder.setTitle("Delete File");
                    builder.setMessage(file.getName());
                    builder.setRightButton("OK", new DeleteConfirmListener(activity, file));
                    builder.setLeftButton("Cancel", new CancelDeleteListener(activity));
                    builder.show();
                }
                else
                {
                    activity.handler.post(new MessageRunnable(activity, activity, "Read Only"));
                }
                break;
            }
            case 3:
            {
                // The rename prompt is shown unless the explorer is read-only; otherwise the "Read
                // Only Access" message is posted.
                if (!activity.readOnly)
                {
                    CustomDialogFragment builder = new CustomDialogFragment(activity);
                    builder.setTitle("Rename File");
                    builder.setMessage(file.getName());
                    // The field starts empty while the current name is shown as the message, so
                    // the user types the whole new name.
                    final EditText nameField = builder.createEditText();
                    nameField.setText("");
                    nameField.setTextSize(20);
                    nameField.requestFocus();
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(nameField);
                    ((LinearLayout.LayoutParams) nameField.getLayoutParams()).bottomMargin = 20;
                    builder.setContentView(layout);
                    // The new name is resolved against currentDir, not against the file's own
                    // parent directory.
                    builder.setRightButton("OK", new RenameFileListener(activity, nameField, file));
                    builder.setLeftButton("Cancel", new CancelRenameListener(activity));
                    builder.show();
                }
                else
                {
                    activity.handler.post(new MessageRunnable(activity, activity, "Read Only Access"));
                }
                break;
            }
            case 1:
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = FileProvider.getUriForFile(activity, activity.authority, file);
                // The share type is text/plain whatever the file actually contains; the content
                // URI goes in EXTRA_STREAM.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                Intent chooser = Intent.createChooser(intent, "Share File");
                activity.startActivity(chooser);
                break;
            }
            case 4:
            {
                // start return intent
                Intent intent = new Intent();
                // The caller receives both the directory being browsed and the chosen file's
                // absolute path, then this activity finishes.
                intent.putExtra("dir_path", activity.currentDir.getPath());
                intent.putExtra("file_path", file.getAbsolutePath());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
        }
        // Runs after every branch, including the one that has just finished the activity.
        builder.close();
    }
}
