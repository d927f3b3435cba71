/*
 * Runs export follow-up work on a background task in one of two modes fixed by the constructor:
 * kind 0 for the export dialog, kind 1 for a map tap. In kind 0 it writes the FIT or GPX file
 * through the activity, reloads the track list and closes the progress dialogs. It then either
 * offers the file through a share chooser or opens the system document picker to save a copy. In
 * kind 1 it only waits briefly and posts a DismissDialogRunnable to the map handler. target is
 * held as Object and cast back according to kind, so the two must always match.
 */
package com.cyratia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import task.BackgroundTask;

import java.io.File;

class ExportFileTask extends BackgroundTask {
    public final int kind;
    final Object target;
    final int requestCode;
    final int action;

    public ExportFileTask(MapGestureListener target_observer, int this_requestCode, int this_action) {
        kind = 1;
        target = target_observer;
        requestCode = this_requestCode;
        action = this_action;
    }

    public ExportFileTask(ExportDialogClickListener target_listener, int this_requestCode, int this_action) {
        kind = 0;
        target = target_listener;
        requestCode = this_requestCode;
        action = this_action;
    }

    @Override
    public void doWork() {
        if (kind == 0) {
            File exportFile;
            String mimeType;

            // requestCode carries the option group's checked id: 9001 selects FIT, and every other
            // id selects GPX. The chosen file and MIME type then feed the share or save step
            // below.
            if (requestCode == 9001) {
                ((ExportDialogClickListener) target).activity.exportFit(
                        ((ExportDialogClickListener) target).baseDir,
                        ((ExportDialogClickListener) target).fitFile,
                        ((ExportDialogClickListener) target).activity.progressDialog,
                        null);
                exportFile = ((ExportDialogClickListener) target).fitFile;
                mimeType = "application/vnd.ant.fit";
            }
            else {
                ((ExportDialogClickListener) target).activity.exportGpx(
                        ((ExportDialogClickListener) target).baseDir,
                        ((ExportDialogClickListener) target).gpxFile,
                        ((ExportDialogClickListener) target).activity.progressDialog,
                        null);
                exportFile = ((ExportDialogClickListener) target).gpxFile;
                mimeType = "application/gpx+xml";
            }
            ((ExportDialogClickListener) target).activity.reloadTracks(0, false);
            ((ExportDialogClickListener) target).progressDialog.dismiss();
            // The pause keeps the activity's progress dialog on screen for 1.5 s after the export
            // finishes, before it is dismissed; an interrupt only ends the pause early.
            try { Thread.sleep(1500); } catch (InterruptedException exc) { }
            ((ExportDialogClickListener) target).activity.dismissDialogSafely(((ExportDialogClickListener) target).activity.progressDialog);

            // action carries the format group's checked id: 8001 shares the file, and any other id
            // saves it through the document picker.
            if (action == 8001) {
                // share the exported file through the FileProvider
                TrackListActivity activity = ((ExportDialogClickListener) target).activity;
                Intent intent = new Intent(Intent.ACTION_SEND);
                // FileProvider turns the app-private file into a content URI under the activity's
                // authority; it throws IllegalArgumentException if the file lies outside the
                // provider's configured paths.
                Uri uri = FileProvider.getUriForFile(activity, activity.fileProviderAuthority, exportFile);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The app that receives the share can read the URI only because of this flag.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, "Share File"));
            }
            else {
                // let the user pick the target document (Scoped Storage)
                ((ExportDialogClickListener) target).activity.pendingExportFile = exportFile;
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_TITLE, exportFile.getName());
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOWNLOADS);
                // With no app to handle ACTION_CREATE_DOCUMENT, startActivityForResult throws; the
                // toast is posted through the handler because this code runs on the background
                // thread.
                try {
                    ((ExportDialogClickListener) target).activity.startActivityForResult(intent, 2);
                }
                catch (Exception exc) {
                    ((ExportDialogClickListener) target).activity.handler.post(new ToastRunnable(((ExportDialogClickListener) target).activity, "No Activity (ACTION_CREATE_DOCUMENT)"));
                }
            }
        }
        else {
            // Tap mode waits 100 ms and then hands a DismissDialogRunnable for this task to the
            // map handler.
            try { Thread.sleep(100); } catch (InterruptedException exc) { }
            ((MapGestureListener) target).owner.activity.mapHandler.post(new DismissDialogRunnable(this));
        }
    }
}
