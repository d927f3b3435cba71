/*
 * A click on the speed chart's plus button calls zoomIn on the layout's speedChart.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the speed chart in.
 */
class SpeedZoomInListener implements View.OnClickListener
{
    final sTracksLayout layout;

    SpeedZoomInListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.speedChart.zoomIn();
    }
}
