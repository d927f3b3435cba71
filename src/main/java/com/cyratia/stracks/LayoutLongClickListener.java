/*
 * Long-click handler that, unless input is locked, registers the interaction. It then opens the
 * config page help in edit mode, or runs action 4 otherwise. Every long click is consumed.
 */
package com.cyratia.stracks;

import android.view.View;

class LayoutLongClickListener implements View.OnLongClickListener {

    final sTracksLayout layout;

    LayoutLongClickListener(sTracksLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View view) {
        if (layout.inputLocked) return true;
        layout.registerInteraction();
        if(layout.editMode)
            layout.showHelpPage("config_page.html");
        else layout.performAction(4);
        return true;
    }
}
