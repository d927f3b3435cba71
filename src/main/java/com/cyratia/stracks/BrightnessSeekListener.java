package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

/**
 * Progress is a brightness percentage, with 0 meaning the system setting.
 */
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig c;
	final TextView view;
	final CustomDialogFragment closer;

	BrightnessSeekListener(sTracksConfig tConfig, TextView textView, CustomDialogFragment customDialogFragment1)
	{
		this.c = tConfig;
		this.view = textView;
		this.closer = customDialogFragment1;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean z)
	{
		if (i == 0)
			this.view.setText(" " + this.c.brightnessLabel + ":  system");
		else
			this.view.setText(" " + this.c.brightnessLabel + this.c.format(": %d %% ", Integer.valueOf(i)));
		this.c.brightness = i;
		// Applies brightness to the dialog window and the screen so the change shows at once while
		// dragging.
		this.c.applyBrightness(this.closer.getDialog().getWindow(), i);
		this.c.setScreenBrightness(i);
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
