package com.cyratia.activity;

import android.location.Location;
import android.view.View;

/**
 * Centers the waypoint overlay on the activity's last known location; while lastLocation is still
 * null, a click does nothing.
 */
class CenterLocationListener implements View.OnClickListener {
    final WayPointMapActivity activity;

    CenterLocationListener(WayPointMapActivity this_activity) {
        activity = this_activity;
    }

    @Override
    public void onClick(View v) {
        Location location = activity.lastLocation;
        if (location != null) {
            activity.wayPointOverlay.setLocation(location, true);
        }
    }
}
