package com.cyratia.stracks;

/**
 * The Display settings page.
 */
class DisplayConfigItem extends ConfigActionItem
{
	DisplayConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}
}
