/*
 * A ticked box sets the timer's homeEnabled to false and an unticked one back to true; nothing is
 * saved here, the dialog's buttons call saveSettings.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;

/**
 * "Don't ask again" for the home position.
 */
class HomePositionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final sTracksTimer timer;

    HomePositionCheckListener(sTracksTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        timer.homeEnabled = !isChecked;
    }
}
