/*
 * Selects tracks for deletion from the activity's file list, using the filter dialog's checkboxes
 * and limits, and then asks for confirmation. Every file except the current track is tested in
 * order: all, size, distance, age. The first check that matches adds the file, so the checks
 * combine as OR. Only files not already taken by the all or size check are read with
 * FileStatsReader for distance and first point. A non-empty selection goes to confirmMoveTracks:
 * into the trash folder, or, when the trash is being viewed, with no target and the
 * permanent-delete label.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.CheckBox;

import com.cyratia.widgets.IntegerPicker;

import track.TrackFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

class FilterClickListener implements DialogInterface.OnClickListener {
    final TrackListActivity activity;
    final CheckBox allBox;
    final CheckBox sizeBox;
    final CheckBox distanceBox;
    final CheckBox ageBox;
    final IntegerPicker sizePicker;
    final IntegerPicker distancePicker;
    final IntegerPicker agePicker;

    FilterClickListener(TrackListActivity this_activity,
                               IntegerPicker size_picker,
                               IntegerPicker distance_picker,
                               IntegerPicker age_picker,
                               CheckBox all_box,
                               CheckBox size_box,
                               CheckBox distance_box,
                               CheckBox age_box) {
        activity = this_activity;
        sizePicker = size_picker;
        distancePicker = distance_picker;
        agePicker = age_picker;
        allBox = all_box;
        sizeBox = size_box;
        distanceBox = distance_box;
        ageBox = age_box;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // Picker values are scaled before comparing: a size of 50 becomes 51200 bytes, and a
        // distance of 5 becomes 5000.
        int size_limit = sizePicker.getValue() * 1024;
        int kilometer_limit = distancePicker.getValue() * 1000;
        int day_limit = agePicker.getValue();
        // The long factor makes the product long: 30 days give 2,592,000,000 ms, which would
        // overflow an int.
        long age_limit = day_limit * (long)86400000;
        long filesize = 0;
        double distance = 0;
        ArrayList<File> selectedFiles = new ArrayList<File>();
        for (int i = 0; i < activity.files.size(); i++) {
            File file = activity.files.get(i);
            if (file.getName().equals(activity.currentTrackName)) continue; // not the current track
            if (allBox.isChecked()) {
                selectedFiles.add(file);
                continue;
            }
            // A file under the size limit is taken without reading its contents.
            if (sizeBox.isChecked()) {
                filesize = file.length();
                if (filesize < size_limit) {
                    selectedFiles.add(file);
                    continue;
                }
            }
            // With no box checked, no test below adds the file, so the selection stays empty and
            // no confirmation appears.
            TrackFile fileStatsReader = new FileStatsReader(this, file);
            fileStatsReader.read();
            if (distanceBox.isChecked()) {
                distance = fileStatsReader.getDistance();
                if (distance < kilometer_limit) {
                    selectedFiles.add(file);
                    continue;
                }
            }
            if (ageBox.isChecked()) {
                Location first_location = fileStatsReader.getFirstLocation();
                // A track without points has no age, so the age test leaves it.
                if (first_location == null)
                    continue;
                Date date = new Date(first_location.getTime());
                Date now = new GregorianCalendar().getTime();
                long diff = now.getTime() - date.getTime();
                // Age runs from the first point's time to now: a track started 40 days ago passes
                // a 30-day limit, while one exactly at the limit does not.
                if (diff > age_limit) {
                    selectedFiles.add(file);
                    continue;
                }
            }
        }
        if (selectedFiles.size() > 0) {
            if (activity.currentFolder != activity.trashFolder) {
                activity.confirmMoveTracks(selectedFiles, activity.trashFolder, activity.deleteLabel);
            } else {
                activity.confirmMoveTracks(selectedFiles, null, activity.deletePermanentlyLabel);
            }
        }
        // The filter dialog closes whether or not anything was selected.
        dlg.dismiss();
    }
}
