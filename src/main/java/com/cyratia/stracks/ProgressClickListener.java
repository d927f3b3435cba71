package com.cyratia.stracks;

import android.view.View;

/**
 * Shows the course progress as distance or as time.
 */
class ProgressClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    ProgressClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.showProgressTime = !layout.showProgressTime;
        layout.updateDisplay();
    }
}
