package com.cyratia.stracks;

/**
 * The Buttons settings page.
 */
class ButtonsConfigItem extends ConfigActionItem
{
	ButtonsConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}
}
