/*
 * Handles a long press on a row of the label list. It opens a confirmation naming that label and
 * list number, wires OK to a RemoveLabelListener, and then closes the list dialog.
 */
package com.cyratia.activity;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.CustomDialogFragment;

class LabelLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final TrackListActivity.LabelItemListener owner;

    LabelLongClickListener(TrackListActivity.LabelItemListener this_owner) {
        owner = this_owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View child, int position, long item_id) {
        TrackListActivity activity = owner.activity;
        String labelText = owner.labels[position];
        int mode = owner.index;
        CustomDialogFragment confirm_dialog = new CustomDialogFragment(activity);
        confirm_dialog.setTitle("Label:  " + labelText);
        confirm_dialog.setMessage("Remove from Label-List" + mode + " ?");
        RemoveLabelListener removeLabelListener = new RemoveLabelListener(activity, mode, labelText);
        confirm_dialog.setRightButton(activity.okLabel, removeLabelListener);
        confirm_dialog.setLeftButton(activity.cancelLabel, null);
        confirm_dialog.show();
        owner.dialog.dismiss();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
