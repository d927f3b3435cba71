/*
 * A click sets the layout's following flag and recentres the map overlay.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Centres the map on the current position again.
 */
class HandIconClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    HandIconClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.following = true;
        // following is set even when no overlay exists yet; only the recentre is skipped.
        if (layout.mapOverlay != null) layout.mapOverlay.recenter();
    }
}
