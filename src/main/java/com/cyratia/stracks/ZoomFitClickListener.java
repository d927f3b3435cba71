package com.cyratia.stracks;

import android.view.View;

/**
 * Shows the whole course, or the whole track, on the map.
 */
class ZoomFitClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    ZoomFitClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.mapView.showCourse();
    }
}
