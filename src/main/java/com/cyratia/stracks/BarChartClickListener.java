/*
 * Click handler that toggles layout.barChartV: VISIBLE becomes GONE, and any other state,
 * INVISIBLE included, becomes VISIBLE.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Switches between the two bar charts.
 */
class BarChartClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    BarChartClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.barChartV.setVisibility(layout.barChartV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
