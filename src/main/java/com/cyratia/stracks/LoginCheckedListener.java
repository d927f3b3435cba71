package com.cyratia.stracks;

import android.widget.CompoundButton;

/**
 * Stores the keep-logged-in choice and, with a user name set, sends a login command.
 */
class LoginCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final sTracksConfig c;

	LoginCheckedListener(sTracksConfig tConfig)
	{
		this.c = tConfig;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		this.c.liveTracking = isChecked;
		this.c.saveSettings(true);
		if (!this.c.userName.equals(""))
			this.c.sendServiceCommand("login", this.c.userName, null);
	}
}
