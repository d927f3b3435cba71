/*
 * Click handler that centres the map's location overlay on the activity's last known location;
 * until a location is known, the click does nothing.
 */
package com.cyratia.activity;

import android.location.Location;
import android.view.View;

class WayPointMapLocateListener implements View.OnClickListener
{
    final WayPointMapActivity activity;

    WayPointMapLocateListener(WayPointMapActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
      WayPointMapActivity a = activity;
      Location location = a.lastLocation;
      if (location != null)
          a.locationOverlay.centerOn(location, true);
    }
}
