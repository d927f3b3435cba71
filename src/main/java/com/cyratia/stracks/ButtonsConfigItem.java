/*
 * Opens a settings page of six keys, button_action_0 to button_action_5; the captions pair 0 to 2
 * with short presses and 3 to 5 with long presses of left, middle and right.
 */
package com.cyratia.stracks;

/**
 * The Buttons settings page: the action of each key.
 */
class ButtonsConfigItem extends ConfigActionItem
{
	ButtonsConfigItem(sTracksConfig config, String label)
	{
		super(config, label);
	}

	@Override
	public void execute()
	{
		config.showSettingsPage(label, "button_action_0:i:Left (short)", "button_action_1:i:Middle (short)", "button_action_2:i:Right (short)", "button_action_3:i:Left (long)", "button_action_4:i:Middle (long)", "button_action_5:i:Right (long)");
	}
}
