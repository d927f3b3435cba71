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
}
