/*
 * Live-tracking switch handler: it stores the new state, saves the settings, and, if a user name
 * is set, sends a login command to the service. With an empty name it only saves.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;

class LoginCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final sTracksConfig config;

	LoginCheckedListener(sTracksConfig tConfig)
	{
		this.config = tConfig;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		this.config.liveTracking = isChecked;
		this.config.saveSettings(true);
		if (!this.config.userName.equals(""))
			this.config.sendServiceCommand("login", this.config.userName, null);
	}
}
