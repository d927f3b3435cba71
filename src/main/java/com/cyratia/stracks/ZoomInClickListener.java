/*
 * A click raises the map's zoom by one level, from getZoom to setZoom.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the map in.
 */
class ZoomInClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    ZoomInClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.mapView.setZoom(layout.mapView.getZoom() + 1);
    }
}
