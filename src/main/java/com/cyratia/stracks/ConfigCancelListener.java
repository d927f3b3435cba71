/*
 * Clears the config's activeDialog when a dialog is cancelled, so the config no longer holds a
 * cancelled dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

class ConfigCancelListener implements DialogInterface.OnCancelListener
{
	final sTracksConfig config;

	ConfigCancelListener(sTracksConfig tConfig)
	{
		this.config = tConfig;
	}

	public void onCancel(DialogInterface dialogInterface)
	{
		this.config.activeDialog = null;
	}
}
