/*
 * Dialog button handler that closes the given dialog fragment on any click; the dialog object
 * passed in is not kept.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import app.dialog.CustomDialogFragment;

class DialogDismissListener implements DialogInterface.OnClickListener
{
	final CustomDialogFragment closer;

	DialogDismissListener(sTracksDialog tDialog, CustomDialogFragment customDialogFragment)
	{
		this.closer = customDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		this.closer.close();
	}
}
