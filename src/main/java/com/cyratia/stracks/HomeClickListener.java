package com.cyratia.stracks;

import android.view.View;

/**
 * Centres the map on the home position.
 */
class HomeClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    HomeClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.showHome();
    }
}
