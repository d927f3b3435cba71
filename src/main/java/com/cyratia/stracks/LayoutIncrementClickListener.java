/*
 * Click handler that, in edit mode, adds one data field to the current page, up to 12 on pages 0
 * to 2 and up to 4 on later pages. Outside edit mode it runs action 2. Locked input is ignored.
 */
package com.cyratia.stracks;

import android.view.View;

class LayoutIncrementClickListener implements View.OnClickListener {

    final sTracksLayout layout;

    LayoutIncrementClickListener(sTracksLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View arg0) {
        if(layout.inputLocked) return;
        if(layout.editMode) {
            final int index = layout.currentPage;
            int maxIndex = 4;
            if(index<=2) maxIndex = 12;
            // Example: page 1 with 12 fields stays at 12, while page 3 with 3 fields goes to 4 and
            // its line is redrawn.
            if(layout.dataFieldCount[index]<maxIndex) {
                layout.dataFieldCount[index] += 1;
                layout.updateLine(index);
            }
        }
        else layout.performAction(2);
    }
}
