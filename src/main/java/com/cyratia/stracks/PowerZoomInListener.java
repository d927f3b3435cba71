/*
 * A click on the power chart's plus button calls zoomIn on the layout's powerChart.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the power chart in.
 */
class PowerZoomInListener implements View.OnClickListener
{
    final sTracksLayout layout;

    PowerZoomInListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.powerChart.zoomIn();
    }
}
