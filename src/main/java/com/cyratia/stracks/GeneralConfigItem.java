package com.cyratia.stracks;

/**
 * The General settings page.
 */
class GeneralConfigItem extends ConfigActionItem
{
	GeneralConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}
}
