/*
 * A click on the heartrate chart's plus button calls zoomIn on the layout's heartChart.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the heartrate chart in.
 */
class HeartrateZoomInListener implements View.OnClickListener
{
    final sTracksLayout layout;

    HeartrateZoomInListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.heartChart.zoomIn();
    }
}
