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
}
