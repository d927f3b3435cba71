package com.cyratia.stracks;

/**
 * The ANT+ settings page.
 */
class AntConfigItem extends ConfigActionItem
{
	AntConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}
}
