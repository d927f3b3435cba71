/*
 * A settings page entry: execute passes showSettingsPage this item's label and five key, type and
 * label specs for the server and web addresses.
 */
package com.cyratia.stracks;

/**
 * The Server settings page.
 */
class ServerConfigItem extends ConfigActionItem
{
	ServerConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}

	@Override
	public void execute()
	{
		config.showSettingsPage(label, "server_host:s:Server host", "live_tracking:b:Live tracking", "update_url:s:Update check address",
				"web_url:s:Web pages address", "strava_url:s:Strava address");
	}
}
