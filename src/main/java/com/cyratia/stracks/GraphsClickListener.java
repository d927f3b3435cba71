/*
 * Each click moves the layout's heightSource to the next of three series and shows only that
 * series on the altitude chart.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Switches the height chart to the next altitude source (developer mode).
 */
class GraphsClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    GraphsClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        // Steps 0, 1, 2 and back to 0: from 2 the modulo wraps to 0.
        layout.heightSource = (layout.heightSource + 1) % 3;
        // Exactly one of the three series stays visible, the one whose index equals heightSource.
        layout.altitudeChart.setSeriesVisible(0, layout.heightSource == 0);
        layout.altitudeChart.setSeriesVisible(1, layout.heightSource == 1);
        layout.altitudeChart.setSeriesVisible(2, layout.heightSource == 2);
        layout.altitudeChart.postInvalidate();
    }
}
