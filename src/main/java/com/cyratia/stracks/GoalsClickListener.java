/*
 * Each click flips the layout's showGoalAscent flag and then calls updateDisplay, so the goal view
 * alternates between its two readings.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Shows the remaining distance or the remaining ascent.
 */
class GoalsClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    GoalsClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.showGoalAscent = !layout.showGoalAscent;
        layout.updateDisplay();
    }
}
