/*
 * Redraws the layout's map overlay whenever the view it is attached to is clicked.
 */
package com.cyratia.stracks;

import android.view.View;

class LayoutClickListener implements View.OnClickListener
{
	final sTracksLayout layout;

	LayoutClickListener(sTracksLayout sTracksLayout)
	{
		this.layout = sTracksLayout;
	}

	@Override
	public void onClick(View v)
	{
		this.layout.mapOverlay.redraw();
	}
}
