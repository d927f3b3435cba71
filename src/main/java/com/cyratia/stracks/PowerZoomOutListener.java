/*
 * A click on the power chart's minus button calls zoomOut on the layout's powerChart.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Zooms the power chart out.
 */
class PowerZoomOutListener implements View.OnClickListener
{
    final sTracksLayout layout;

    PowerZoomOutListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.powerChart.zoomOut();
    }
}
