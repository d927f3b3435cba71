/*
 * A settings page entry: execute passes showSettingsPage this item's label and three
 * colon-separated key, type and label specs.
 */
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

	@Override
	public void execute()
	{
		config.showSettingsPage(label, "language:s:Language (English or Deutsch)", "imperial_units:i:Units (0 metric, 1 imperial)", "auto_start:b:Start recording when moving");
	}
}
