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
}
