/*
 * Timeout slider handler that shows the value in minutes and stores it unchanged, so 5 shows "
 * Interaction Timeout: 5 min " and 0 is stored as 0.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

class TimeoutSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig config;
	final TextView view;

	TimeoutSeekListener(sTracksConfig tConfig, TextView textView)
	{
		this.config = tConfig;
		this.view = textView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		this.view.setText(" Interaction Timeout" + this.config.format(": %d min ", Integer.valueOf(progress)));
		this.config.interactionTimeout = progress;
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
