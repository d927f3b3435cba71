/*
 * Handles the confirm button of a dialog with two check boxes for one track file. With the first
 * box checked, the track goes straight to uploadSingleTrack, with the second box passed as a flag.
 * With only the second box checked, and once both the Strava login and full-version checks pass,
 * it opens an editor for title, description and format; the editor's OK button hands off to
 * UploadOptionsListener. With neither box checked, nothing happens.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import app.dialog.CustomDialogFragment;

import java.io.File;

class StravaUploadDialogListener implements DialogInterface.OnClickListener
{
    final TrackListActivity activity;
    final CheckBox firstCheck;
    final File file;
    final CheckBox secondCheck;

    StravaUploadDialogListener(TrackListActivity activity, CheckBox firstCheck, File file, CheckBox secondCheck)
    {
        this.activity = activity;
        this.firstCheck = firstCheck;
        this.file = file;
        this.secondCheck = secondCheck;
    }

    public void onClick(DialogInterface dialog, int item)
    {
        if (firstCheck.isChecked())
        {
            // The return keeps the editor branch below from also running.
            activity.uploadSingleTrack(file, secondCheck.isChecked(), false);
            return;
        }
        if (secondCheck.isChecked())
        {
        final TrackListActivity a = activity;
        final File file = this.file;
        // Short-circuit: requireFullVersion is asked only after the login succeeds, and either one
        // failing ends the click.
        if (!((a.ensureStravaLogin(true))
                && (a.requireFullVersion("Upload"))))
        {
            return;
        }
    	String name = a.trackDisplayName(file);
        TrackListOutputListener tw = new TrackListOutputListener(a, file);
        // stored description has the form "title:description"
        String description = tw.getDescription();
        String title;
        int pos;
        // Only the first colon splits, so "Ride:Morning:loop" gives title "Ride" and description
        // "Morning:loop". With no stored description or no colon, the display name becomes the
        // title and the description stays as read.
        if ((description == null) || ((pos = description.indexOf(":")) == -1))
        {
        	title = name;
        }
        else
        {
        	title = description.substring(0, pos);
        	description = description.substring(pos + 1);
        }
        CustomDialogFragment editor = new CustomDialogFragment(a, "Strava Upload");
        View vEditor = editor.inflateContentView(R.layout.strava_upload_dialog);
        TextView textView = (TextView) vEditor.findViewById(R.id.track_name);
        textView.setText(name);
        final EditText fieldTitle = (EditText) vEditor.findViewById(R.id.track_upload_title);
        fieldTitle.setText(title);
        // Places the cursor at the end of the title text.
        fieldTitle.setSelection(title.length());
        // let user see input focus
        fieldTitle.requestFocus();
        final EditText fieldDescription = (EditText) vEditor.findViewById(R.id.track_upload_description);
        fieldDescription.setText(description);

        RadioGroup group = (RadioGroup)vEditor.findViewById(R.id.track_upload_activity);
        RadioButton optionFIT = (RadioButton)vEditor.findViewById(R.id.radio_activity_fit);
        editor.applyRadioStyle(optionFIT);
        optionFIT.setText("  FIT");
        // Fixed ids 1000 and 1001 replace the layout ids. UploadOptionsListener maps 1000 to "fit"
        // and any other checked id to "gpx", so these numbers must match.
        optionFIT.setId(1000);
        RadioButton optionGPX = (RadioButton)vEditor.findViewById(R.id.radio_activity_gpx);
        editor.applyRadioStyle(optionGPX);
        optionGPX.setText("  GPX");
        optionGPX.setId(1001);
        // FIT is selected by default.
        group.check(1000);

        // The false flag reaches uploadToStrava unchanged.
        editor.setRightButton(activity.okLabel, new UploadOptionsListener(activity, group, fieldTitle, fieldDescription, file, false));
        editor.setLeftButton(activity.cancelLabel, new ExitOnClickListener(activity, false));
        editor.show();
        }
    }
}
