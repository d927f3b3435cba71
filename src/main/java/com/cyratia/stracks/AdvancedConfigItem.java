/*
 * Opens a settings page of announcement, ascent alarm and auto-lap values; each spec string passed
 * to showSettingsPage has the form key:type:caption, with the type letter i in every entry.
 */
package com.cyratia.stracks;

/**
 * The Advanced settings page.
 */
class AdvancedConfigItem extends ConfigActionItem
{
	AdvancedConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}

	@Override
	public void execute()
	{
		config.showSettingsPage(label, "distance_notify_interval:i:Distance announcement (km)", "ascent_notify_interval:i:Ascent announcement (m)", "ascent_limit0:i:Ascent alarm 1 (m)", "ascent_limit1:i:Ascent alarm 2 (m)", "ascent_limit2:i:Ascent alarm 3 (m)", "lap_auto_mode:i:Auto lap (0 off, 1 time, 2 distance)", "lap_auto_time:i:Auto lap time (min)", "lap_auto_dist:i:Auto lap distance (km)");
	}
}
