/*
 * Each click flips the layout's inputLocked flag, then initMapButtons rebuilds the map buttons for
 * the new state.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Locks or unlocks the screen's buttons.
 */
class LockClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    LockClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.inputLocked = !layout.inputLocked;
        layout.initMapButtons();
    }
}
