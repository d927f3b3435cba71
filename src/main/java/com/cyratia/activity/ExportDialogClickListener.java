/*
 * Starts a file export from the export dialog's two radio groups. The option group's checked id
 * picks FIT (9001) or GPX, which sets the progress dialog's title and message. The format group's
 * id is passed on as the action that ExportFileTask uses to choose between share and save. The
 * activity's progress dialog is configured and shown before the background task starts, so it is
 * already visible when the task reports into it.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import app.dialog.CustomDialogFragment;

import java.io.File;

class ExportDialogClickListener implements DialogInterface.OnClickListener {
    final TrackListActivity activity;
    final RadioGroup formatGroup;
    final RadioGroup optionGroup;
    final String fitLabel;
    final String gpxLabel;
    final File baseDir;
    final File fitFile;
    final File gpxFile;
    final CustomDialogFragment progressDialog;

    ExportDialogClickListener(TrackListActivity activity,
                              RadioGroup format_group,
                              RadioGroup option_group,
                              String fit_label,
                              String gpx_label,
                              File base_dir,
                              File fit_file,
                              File gpx_file,
                              CustomDialogFragment progress_dialog) {
        this.activity = activity;
        formatGroup = format_group;
        optionGroup = option_group;
        fitLabel = fit_label;
        gpxLabel = gpx_label;
        baseDir = base_dir;
        fitFile = fit_file;
        gpxFile = gpx_file;
        progressDialog = progress_dialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        int export_mode = formatGroup.getCheckedRadioButtonId();
        int entry_mode = optionGroup.getCheckedRadioButtonId();
        activity.progressDialog.setProgressStyle(1);
        if (entry_mode == 9001) {
            activity.progressDialog.setTitle("FIT Export");
            activity.progressDialog.setMessage(fitLabel);
        }
        else {
            activity.progressDialog.setTitle("GPX Export");
            activity.progressDialog.setMessage(gpxLabel);
        }
        activity.progressDialog.setIndeterminate(false);
        // Progress reads as done over total, for example 120 / 500.
        activity.progressDialog.setProgressFormat("%d / %d");
        activity.progressDialog.setIcon(activity.uploadIcon);
        activity.progressDialog.show();
        // The option id goes in as requestCode and the format id as action; the order matters
        // because ExportFileTask tests 9001 and 8001 on exactly those fields.
        new ExportFileTask(this, entry_mode, export_mode).start();
    }
}
