package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears the active-dialog reference in the config.
 */
class ConfigCancelListener implements DialogInterface.OnCancelListener
{
	final sTracksConfig c;

	ConfigCancelListener(sTracksConfig tConfig)
	{
		this.c = tConfig;
	}

	public void onCancel(DialogInterface dialogInterface)
	{
		this.c.activeDialog = null;
	}
}
