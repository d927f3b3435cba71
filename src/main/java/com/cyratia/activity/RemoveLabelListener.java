/*
 * Removes one label from the label list picked by mode (1, 2 or 3). It stores the shortened list
 * under that list's preference key, logs the new list and commits. The activity's in-memory string
 * and the stored preference are updated together, so they stay equal.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import text.TextUtil;

class RemoveLabelListener implements DialogInterface.OnClickListener {
    final TrackListActivity activity;
    final String label;
    final int mode;

    RemoveLabelListener(TrackListActivity this_activity, int this_mode, String this_label) {
        activity = this_activity;
        mode = this_mode;
        label = this_label;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        switch (mode) {
            case 1:
                // The label is dropped wherever it stands, longer labels stay whole; mode outside
                // 1 to 3 commits an unchanged editor.
                activity.labels1 = TextUtil.removeItem(activity.labels1, label);
                editor.putString("track_labels1", activity.labels1);
                activity.postLog(activity.labels1);
                break;
            case 2:
                activity.labels2 = TextUtil.removeItem(activity.labels2, label);
                editor.putString("track_labels2", activity.labels2);
                activity.postLog(activity.labels2);
                break;
            case 3:
                activity.labels3 = TextUtil.removeItem(activity.labels3, label);
                editor.putString("track_labels3", activity.labels3);
                activity.postLog(activity.labels3);
                break;
        }
        // commit writes the preferences synchronously before returning.
        editor.commit();
    }
}
