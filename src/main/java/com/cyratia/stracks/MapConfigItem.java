/*
 * A settings page entry: execute passes showSettingsPage this item's label and five key, type and
 * label specs for home, altitude sources and download addresses.
 */
package com.cyratia.stracks;

/**
 * The Map settings page.
 */
class MapConfigItem extends ConfigActionItem
{
	MapConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}

	@Override
	public void execute()
	{
		config.showSettingsPage(label, "home_enabled:b:Show the home position", "use_srtm3_altitude:b:Altitude from SRTM3 data", "use_barometer_altitude:b:Altitude from the barometer",
				"tile_server:s:Map tiles address", "srtm3_url:s:SRTM3 data address");
	}
}
