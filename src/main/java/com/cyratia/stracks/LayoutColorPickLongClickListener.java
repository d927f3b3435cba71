/*
 * Long-click handler for the layout screen. Locked input is ignored; otherwise the interaction is
 * registered. In edit mode it opens the color picker for the current page with request code 9001.
 * It passes the page title, the page color, the page index and the theme colors. Outside edit mode
 * it runs action 5.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyratia.share.activity.ColorPickerActivity;

import java.util.ArrayList;

class LayoutColorPickLongClickListener implements View.OnLongClickListener {

    final sTracksLayout layout;

    LayoutColorPickLongClickListener(sTracksLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View view) {
        if (layout.inputLocked) return true;
        layout.registerInteraction();
        if(layout.editMode) {
            final int index = layout.currentPage;
            String title = layout.tabTitles[index];
            int color = layout.tabColors[index][0];
            // A zero first color falls back to the second entry of the page's color pair.
            if(color==0) color = layout.tabColors[index][1];
            Bundle extras = new Bundle();
            extras.putString("title",title);
            extras.putInt("color",color);
            extras.putInt("param1",index);
            ArrayList<Integer> predef = new ArrayList<Integer>();
            for(int i=0;i<layout.themeColors.length; i++) {
                // Only the second entry of each theme color row goes into the predefined list.
                predef.add(layout.themeColors[i][1]);
            }
            extras.putIntegerArrayList("predefined",predef);
            Intent intent = new Intent(layout,ColorPickerActivity.class);
            intent.putExtras(extras);
            layout.startActivityForResult(intent,9001);
        }
        else layout.performAction(5);
        // The long click is consumed in every branch, including the locked case above.
        return true;
    }
}
