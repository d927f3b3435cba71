package com.cyratia.stracks;

/**
 * The ANT+ settings page: the sensors connected by name.
 */
class AntConfigItem extends ConfigActionItem
{
	AntConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}

	@Override
	public void execute()
	{
		config.showSettingsPage(label, "ant_hrate_connect_name:s:Heart rate sensor", "ant_power_connect_name:s:Power sensor", "ant_cadence_connect_name:s:Cadence sensor", "ant_temp_connect_name:s:Temperature sensor");
	}
}
