/*
 * OK button of the tile download dialog: it ends the download in the activity reached through
 * TileDownloadOkListener, then dismisses the dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener
{
	final TileDownloadOkListener dialog;

	DialogOkListener(TileDownloadOkListener okListener)
	{
		this.dialog = okListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		this.dialog.outer.endTileDownload();
		dialogInterface.dismiss();
	}
}
