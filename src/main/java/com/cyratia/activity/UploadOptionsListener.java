/*
 * Collects the Strava upload editor's entries when its OK button is clicked and passes them to
 * uploadToStrava along with the stored flag. The checked radio id picks the format. Id 1000, which
 * is the FIT option, yields "fit". Any other id, including -1 when nothing is checked, yields
 * "gpx".
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;

class UploadOptionsListener implements DialogInterface.OnClickListener
{
    final TrackListActivity activity;
    final RadioGroup group;
    final EditText titleField;
    final EditText descriptionField;
    final File file;
    final boolean useFlag;

    UploadOptionsListener(TrackListActivity activity, RadioGroup group, EditText titleField, EditText descriptionField, File file, boolean useFlag)
    {
        this.activity = activity;
        this.group = group;
        this.titleField = titleField;
        this.descriptionField = descriptionField;
        this.file = file;
        this.useFlag = useFlag;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        int checkedId = group.getCheckedRadioButtonId();
        String format;
        if (checkedId == 1000)
            format = "fit";
        else
            format = "gpx";
        // Whitespace around the title and description is trimmed, and empty fields pass as empty
        // strings.
        String title = titleField.getText().toString().trim();
        String description = descriptionField.getText().toString().trim();
        activity.uploadToStrava(file, title, description, format, useFlag);
    }
}
