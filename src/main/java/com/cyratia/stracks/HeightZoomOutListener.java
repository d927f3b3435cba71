/*
 * A click on the height chart's minus button calls zoomOut on the layout's altitudeChart.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the height chart out.
 */
class HeightZoomOutListener implements View.OnClickListener
{
    final sTracksLayout layout;

    HeightZoomOutListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.altitudeChart.zoomOut();
    }
}
