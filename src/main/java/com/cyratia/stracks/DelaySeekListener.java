/*
 * Delay slider handler that shows either "off" or the seconds, and stores the delay on the config
 * in milliseconds.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

class DelaySeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig config;
	final TextView view;

	DelaySeekListener(sTracksConfig tConfig, TextView textView)
	{
		this.config = tConfig;
		this.view = textView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Positions below 10 snap to 0, so the slider means either off or 10 s and up; for
		// example, 7 shows "off" and stores 0.
		if (progress < 10)
			progress = 0;
		if (progress == 0)
			this.view.setText(" " + this.config.delayLabel + ":  " + this.config.offText);
		else
			this.view.setText(" " + this.config.delayLabel + this.config.format(":  %d sec", Integer.valueOf(progress)));
		// Seconds become milliseconds, so 15 stores 15000.
		this.config.delayMillis = progress * 1000;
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
