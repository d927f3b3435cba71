/*
 * Click handler for a bottom button: it is ignored while layout.inputLocked is set, and otherwise
 * records the interaction and runs button action 0.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Click on bottom button 1: button action 0.
 */
class Button1ClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    Button1ClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        if (layout.inputLocked) return;
        layout.registerInteraction();
        layout.performAction(0);
    }
}
