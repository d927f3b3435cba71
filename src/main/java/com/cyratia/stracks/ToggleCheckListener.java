/*
 * Keeps two options exclusive. Checking the watched box unchecks the partner box, enables the
 * first seek bar and label, and disables the second pair. Unchecking it disables only the first
 * pair and leaves the second pair as it was.
 */
package com.cyratia.stracks;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    ToggleCheckListener(sTracksConfig config, CheckBox checkBox, SeekBar seekBar2, TextView textView2, SeekBar seekBar3, TextView textView3) {
        this.box = checkBox;
        this.seekBar = seekBar2;
        this.seekLabel = textView2;
        this.seekBar2 = seekBar3;
        this.seekLabel2 = textView3;
    }

    final CheckBox box;
    final SeekBar seekBar;
    final TextView seekLabel;
    final SeekBar seekBar2;
    final TextView seekLabel2;

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        if (checkBox.isChecked()) {
            // Unchecking the partner box may fire that box's own change listener, if one is set.
            box.setChecked(false);
            seekBar.setEnabled(true);
            seekLabel.setEnabled(true);
            seekBar2.setEnabled(false);
            seekLabel2.setEnabled(false);
        }
        else {
            seekBar.setEnabled(false);
            seekLabel.setEnabled(false);
        }
    }
}
