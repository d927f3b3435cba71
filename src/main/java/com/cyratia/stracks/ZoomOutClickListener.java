/*
 * A click lowers the map's zoom by one level, from getZoom to setZoom.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the map out.
 */
class ZoomOutClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    ZoomOutClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.mapView.setZoom(layout.mapView.getZoom() - 1);
    }
}
