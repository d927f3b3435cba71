/*
 * Configuration list entry whose execute opens the config item screen on its sTracksConfig.
 */
package com.cyratia.stracks;

class ConfigActionItem extends sTracksConfig.BaseTask
{
	final sTracksConfig config;

	ConfigActionItem(sTracksConfig tConfig, String p)
	{
		// BaseTask is an inner class, so its super call must be qualified with the enclosing
		// config.
		tConfig.super(p);
		config = tConfig;
	}

	@Override
	public void execute()
	{
		this.config.openConfigItem();
	}
}
