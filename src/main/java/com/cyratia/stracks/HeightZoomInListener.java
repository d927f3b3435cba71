/*
 * A click on the height chart's plus button calls zoomIn on the layout's altitudeChart.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the height chart in.
 */
class HeightZoomInListener implements View.OnClickListener
{
    final sTracksLayout layout;

    HeightZoomInListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.altitudeChart.zoomIn();
    }
}
