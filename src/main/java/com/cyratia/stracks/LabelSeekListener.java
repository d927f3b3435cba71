/*
 * Slider handler that only shows the position right-aligned in three characters ("%3d", so 5
 * becomes "  5") and stores nothing on the config.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

class LabelSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig config;
	final TextView view;

	LabelSeekListener(sTracksConfig tConfig, TextView textView)
	{
		this.config = tConfig;
		this.view = textView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		this.view.setText(this.config.format("%3d", Integer.valueOf(progress)));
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
