package com.cyratia.stracks;

/**
 * The Data fields settings page: the number of data lines a page.
 */
class DataFieldsConfigItem extends ConfigActionItem
{
	DataFieldsConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}

	@Override
	public void execute()
	{
		config.showSettingsPage(label, "data_fields_0:i:Data lines, page 1", "data_fields_1:i:Data lines, page 2", "data_fields_2:i:Data lines, page 3");
	}
}
