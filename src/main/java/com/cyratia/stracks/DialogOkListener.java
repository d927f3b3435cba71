package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * OK ends the tile download first, then dismisses the dialog.
 */
class DialogOkListener implements DialogInterface.OnClickListener
{
	final com.cyratia.stracks.DialogOwnerC dialog;

	DialogOkListener(com.cyratia.stracks.DialogOwnerC dialogOwnerC)
	{
		this.dialog = dialogOwnerC;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		this.dialog.outer.endTileDownload();
		dialogInterface.dismiss();
	}
}
