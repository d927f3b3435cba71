/*
 * Reacts to any toggle of a tile checkbox by posting a TaskRunnable onto the UI thread of the
 * object reached through the owning TileCountTask.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

final DialogUiRunnable owner;

CheckedChangeListener(DialogUiRunnable owner) {
    this.owner = owner;
}

@Override
public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    ((TileCountTask) owner.owner).outer.runOnUiThread(new TaskRunnable(this));
}
}
