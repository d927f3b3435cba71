package com.cyratia.stracks;

import android.view.MotionEvent;
import android.view.View;

/**
 * Counts a touch as user interaction; the click follows.
 */
class HandIconTouchListener implements View.OnTouchListener
{
    final sTracksLayout layout;

    HandIconTouchListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        layout.registerInteraction();
        return false;
    }
}
