/*
 * Radio-group listener that hides the given layout when the checked id is 1 and shows it for any
 * other id, including -1 when the selection is cleared.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

class LayoutVisibilityListener implements RadioGroup.OnCheckedChangeListener
{
    final LinearLayout layout;


    LayoutVisibilityListener(sTracksDialog dialog, LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id)
    {
        if (id == 1) 
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.VISIBLE);
    }

}
