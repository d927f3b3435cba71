/*
 * Dialog confirm handler that closes the track list with a result naming the chosen file and
 * whether it is a course.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dialog.CustomDialogFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
   * Soll aus dem Track ein Kurs werden, wird er unter dem eingegebenen Namen
   * in den Kurs-Ordner kopiert.
   */
  class RenameCourseAction implements DialogInterface.OnClickListener {
    final TrackListActivity activity;
    final File        file;
    final EditText    nameField;
    final CustomDialogFragment dialog;
    final CheckBox    checkBox;

    RenameCourseAction(TrackListActivity activity, File file, EditText nameField,
        CustomDialogFragment dialog, CheckBox checkBox) {
      this.activity = activity;
      this.file = file;
      this.nameField = nameField;
      this.dialog = dialog;
      this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
      // In course mode the file is used as it is; otherwise it is copied and the copy becomes the
      // result.
      File target = this.file;
      if (activity.courseMode == false) {
        String courseName = nameField.getText().toString();
        // E.g. the name Loop gives Loop.trk in the course folder; an existing file of that name is
        // overwritten, and an empty name gives .trk.
        target = new File(activity.courseFolder, courseName + ".trk");
        String line;
        try {
          BufferedReader reader = new BufferedReader(new FileReader(file));
          BufferedWriter writer = new BufferedWriter(new FileWriter(target, false));
          line = reader.readLine();
          // die erste Zeile traegt den Namen
          writer.write(courseName != null ? "T" + courseName : line);
          writer.newLine();
          while ((line = reader.readLine()) != null) {
            writer.write(line);
            writer.newLine();
          }
          reader.close();
          writer.close();
        } catch (Exception e) {
          // A failed copy is reported and no course handed back.
          this.dialog.close();
          activity.showMessage("Error", e.toString());
          return;
        }
      }
      this.dialog.close();
      Intent intent = new Intent();
      // The caller receives the copy's path, or the original path in course mode.
      intent.putExtra("extra_file_path", target.getAbsolutePath());
      if (checkBox.isChecked()) {
        intent.putExtra("extra_course", 2);
      } else {
        intent.putExtra("extra_course", 1);
      }
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
    }
  }
