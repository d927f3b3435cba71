/*
 * On the dialog's button, copies the recording page's two checkboxes and two seek bars into the
 * config, then saves once.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

/**
 * Stores the recording settings: auto start and laps by time or distance.
 */
class RecordingSaveListener implements DialogInterface.OnClickListener {
    final sTracksConfig config;
    final CheckBox autoStart;
    final CheckBox durationCheck;
    final CheckBox distanceCheck;
    final SeekBar durationBar;
    final SeekBar distanceBar;

    RecordingSaveListener(sTracksConfig config, CheckBox autoStart, CheckBox durationCheck, CheckBox distanceCheck,
                          SeekBar durationBar, SeekBar distanceBar) {
        this.config = config;
        this.autoStart = autoStart;
        this.durationCheck = durationCheck;
        this.distanceCheck = distanceCheck;
        this.durationBar = durationBar;
        this.distanceBar = distanceBar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        config.autoStart = autoStart.isChecked();
        // Duration wins when both boxes are ticked: both gives 1, distance alone 2, neither 0.
        config.lapMode = durationCheck.isChecked() ? 1 : distanceCheck.isChecked() ? 2 : 0;
        // Both bar values are stored whatever the mode, so a later mode switch finds them.
        config.lapMinutes = durationBar.getProgress();
        config.lapKilometers = distanceBar.getProgress();
        // The save comes after every field is set, so one save holds the whole page.
        config.saveSettings(true);
    }
}
