/*
 * Button handler that puts the map back to its default view through MapView.resetView.
 */
package com.cyratia.activity;

import android.view.View;

class ResetViewListener implements View.OnClickListener {
    final WayPointMapActivity activity;

    ResetViewListener(WayPointMapActivity this_activity) {
        activity = this_activity;
    }

    @Override
    public void onClick(View v) {
        activity.mapView.resetView();
    }
}
