/*
 * Brightness slider handler that, on every change, relabels the text view, stores the value on the
 * config, and applies it both to the open dialog's window and to the screen.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig config;
	final TextView view;
	final CustomDialogFragment closer;

	BrightnessSeekListener(sTracksConfig tConfig, TextView textView, CustomDialogFragment customDialogFragment1)
	{
		this.config = tConfig;
		this.view = textView;
		this.closer = customDialogFragment1;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// 0 means the system brightness; any other value shows as a percentage, so 40 gives ": 40
		// % ".
		if (progress == 0)
			this.view.setText(" " + this.config.brightnessLabel + ":  system");
		else
			this.view.setText(" " + this.config.brightnessLabel + this.config.format(": %d %% ", Integer.valueOf(progress)));
		this.config.brightness = progress;
		// Applying it to the dialog's own window makes the change visible while the dialog is
		// open, so the dialog must be showing when the slider moves.
		this.config.applyBrightness(this.closer.getDialog().getWindow(), progress);
		this.config.setScreenBrightness(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
