package com.cyratia.stracks;

/**
 * The Data fields settings page.
 */
class DataFieldsConfigItem extends ConfigActionItem
{
	DataFieldsConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}
}
