/*
 * Click listener that ignores every click; the config passed in is not kept.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
	NoOpClickListener(sTracksConfig tConfig)
	{
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
	}
}
