package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Progress is seconds; values below 10 count as off, so the smallest nonzero delay is 10 s.
 */
class DelaySeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig c;
	final TextView view;

	DelaySeekListener(sTracksConfig tConfig, TextView textView)
	{
		this.c = tConfig;
		this.view = textView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean z)
	{
		if (i < 10)
			i = 0;
		if (i == 0)
			this.view.setText(" " + this.c.delayLabel + ":  " + this.c.offText);
		else
			this.view.setText(" " + this.c.delayLabel + this.c.format(":  %d sec", Integer.valueOf(i)));
		// For example, progress 15 gives 15000 ms, and progress 7 gives 0.
		this.c.delayMillis = i * 1000;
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
