package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Progress is minutes; the value is stored unchanged, so 0 is saved as 0.
 */
class TimeoutSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig c;
	final TextView view;

	TimeoutSeekListener(sTracksConfig tConfig, TextView textView)
	{
		this.c = tConfig;
		this.view = textView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean z)
	{
		this.view.setText(" Interaction Timeout" + this.c.format(": %d min ", Integer.valueOf(i)));
		this.c.interactionTimeout = i;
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
