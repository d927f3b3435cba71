/*
 * Reverse-geocodes one coordinate off the UI thread, asking for at most one address, and posts it
 * through the dialog's handler to UiUpdateRunnable, which updates the text view.
 */
package com.cyratia.stracks;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import java.util.List;

import task.BackgroundTask;

class GeocodeTask extends BackgroundTask
{
	final sTracksDialog dialog;

	final double latitude;
	final double longitude;
	final TextView view;

	GeocodeTask(sTracksDialog tDialog, double d, double d2, TextView textView)
	{
		this.dialog = tDialog;
		this.latitude = d;
		this.longitude = d2;
		this.view = textView;
	}

	@Override
	public void doWork()
	{
		Geocoder geocoder = new Geocoder(this.dialog.context);
		try
		{
			List<Address> fromLocation = geocoder.getFromLocation(this.latitude, this.longitude, 1);
			// An empty result posts nothing, and any exception from the geocoder is printed and
			// swallowed, so in both cases the view stays unchanged.
			if (fromLocation.size() > 0)
			{
				Address address = fromLocation.get(0);
				this.dialog.handler.post(new UiUpdateRunnable(this, address));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
