/*
 * Click handler that refreshes its activity's waypoint map view.
 */
package com.cyratia.activity;

import android.view.View;

class WayPointMapRefreshListener implements View.OnClickListener
{
    final WayPointMapActivity activity;

    WayPointMapRefreshListener(WayPointMapActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.mapView.refresh();
    }
}
