/*
 * Handles the signal-volume seek bar. Each progress change updates the label and
 * config.signalVolume. Releasing the bar posts a TaskRunnable to the spinner's UI queue.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

class ConfigSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final sTracksConfig config;
    final Spinner spinner;
    final TextView label;

    ConfigSeekBarListener(sTracksConfig config,Spinner spinner,TextView label) {
        this.config = config;
        this.spinner = spinner;
        this.label = label;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar,int progress,boolean fromTouch) {
        // Progress 0 shows the off text. Otherwise the number is shown with a percent sign, since
        // %% in the format prints a literal "%": progress 40 shows "40 %".
        if(progress==0) label.setText(config.offText);
        else label.setText(config.format("%d %%",progress));
        config.signalVolume = progress;
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        spinner.post(new TaskRunnable(this));
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
