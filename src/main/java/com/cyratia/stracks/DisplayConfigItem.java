/*
 * A settings page entry: execute hands showSettingsPage this item's label and four field specs,
 * each a key, a one-letter type and a label.
 */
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

	@Override
	public void execute()
	{
		config.showSettingsPage(label, "brightness:i:Brightness (0 to 100)", "data_fields_0:i:Data lines, page 1", "data_fields_1:i:Data lines, page 2", "data_fields_2:i:Data lines, page 3");
	}
}
