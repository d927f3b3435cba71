/*
 * Long-press handler that runs button action 3 unless input is locked; it returns true either way,
 * so the press is consumed and no click follows.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Long press on bottom button 1: button action 3.
 */
class Button1LongClickListener implements View.OnLongClickListener
{
    final sTracksLayout layout;

    Button1LongClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View view)
    {
        if (layout.inputLocked) return true;
        layout.registerInteraction();
        layout.performAction(3);
        return true;
    }
}
