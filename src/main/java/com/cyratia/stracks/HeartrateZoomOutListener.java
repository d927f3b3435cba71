/*
 * A click on the heartrate chart's minus button calls zoomOut on the layout's heartChart, nothing
 * else.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the heartrate chart out.
 */
class HeartrateZoomOutListener implements View.OnClickListener
{
    final sTracksLayout layout;

    HeartrateZoomOutListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.heartChart.zoomOut();
    }
}
