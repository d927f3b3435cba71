/*
 * Runnable that updates a label of the layout: kind 0 updates the status label, and any other kind
 * updates the title. The text prefix chooses the decoration: "Radar" adds an icon to the status
 * label, and "LOGO" swaps the title label for the logo view.
 */
package com.cyratia.stracks;

import android.graphics.drawable.Drawable;
import android.view.View;

class LabelUpdater implements Runnable {
        final GestureHostView layout;
        final String text;
        final int color;
	public final int kind;

	public LabelUpdater(GestureHostView gestureHostView, String text, int color, int kind)
	{
		this.kind = kind;
		if (kind == 1)
		{
			this.layout = gestureHostView;
			this.text = text;
			this.color = color;
		}
		else
		{
			this.layout = gestureHostView;
			this.text = text;
			this.color = color;
		}
	}

	@Override
	public void run()
	{
		// The text is always set after the decorations, so the label never shows the new text with
		// the old styling.
		switch (kind)
		{
		case 0:
			// Status text starting with "Radar" gets a fixed background colour and a radar icon on
			// the right. The icon depends on whether GPS is active, and sits 10 dp from the text.
			if (this.text.startsWith("Radar"))
			{
				this.layout.layout.statusLabel.setBackgroundColor(-3355444);
				int drawable = this.layout.layout.mapView.isGpsActive() ? R.drawable.radargps1 : R.drawable.radargps0;
				int oneDp = this.layout.layout.dpToPx(1.0f);
				Drawable icon = this.layout.layout.getDrawable(drawable);
				this.layout.layout.statusLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
				this.layout.layout.statusLabel.setCompoundDrawablePadding(oneDp * 10);
			}
			else
			{
				// Other status text clears the background to transparent and removes the icon,
				// undoing any earlier "Radar" styling.
				this.layout.layout.statusLabel.setBackgroundColor(0);
				this.layout.layout.statusLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			this.layout.layout.statusLabel.setTextColor(this.color);
			this.layout.layout.statusLabel.setText(this.text);
			return;
		default:
			// A "LOGO" prefix shows the logo and hides the title; otherwise the reverse. The title
			// text is updated even while hidden.
			if (this.text.startsWith("LOGO"))
			{
				this.layout.layout.logoView.setVisibility(View.VISIBLE);
				this.layout.layout.titleLabel.setVisibility(View.GONE);
			}
			else
			{
				this.layout.layout.logoView.setVisibility(View.GONE);
				this.layout.layout.titleLabel.setVisibility(View.VISIBLE);
			}
			this.layout.layout.titleLabel.setTextColor(this.color);
			this.layout.layout.titleLabel.setText(this.text);
		}
	}
}
