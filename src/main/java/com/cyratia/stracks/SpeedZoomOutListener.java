/*
 * A click on the speed chart's minus button calls zoomOut on the layout's speedChart.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the speed chart out.
 */
class SpeedZoomOutListener implements View.OnClickListener
{
    final sTracksLayout layout;

    SpeedZoomOutListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.speedChart.zoomOut();
    }
}
