/*
 * Dialog button handler that closes the given dialog fragment on any click; the config passed in
 * is not kept.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class DialogCloseListener implements DialogInterface.OnClickListener
{
	final CustomDialogFragment closer;

	DialogCloseListener(sTracksConfig tConfig, CustomDialogFragment customDialogFragment1)
	{
		this.closer = customDialogFragment1;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		this.closer.close();
	}
}
