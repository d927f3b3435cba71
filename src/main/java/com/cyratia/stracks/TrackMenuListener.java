/*
 * Attaches click, long-click and touch handling to one tile view at a given row and column. Clicks
 * are counted, and the second click triggers action 10 unless tiles are locked. A long click on an
 * unlocked tile highlights it and opens a full-screen menu of tile labels grouped under section
 * headers. Selections go to TileSelectListener with the code table, and cancelling goes to
 * MenuCancelListener.
 */
package com.cyratia.stracks;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.dialog.CustomDialogFragment;

public class TrackMenuListener implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {
Handler handler = new Handler();
sTracksRoot root;
View view;
int row;
int col;
/**
 * Incremented on every click; the double-click action fires only when the count equals exactly 2.
 */
int clickCount = 0;
boolean longPressed = false;

public TrackMenuListener(sTracksRoot root, int row, int col, View view) {
    this.root = root;
    this.row = row;
    this.col = col;
    this.view = view;
    view.setOnLongClickListener(this);
    view.setOnClickListener(this);
    view.setOnTouchListener(this);
}

@Override
public boolean onTouch(View v, MotionEvent event) {
    // Returning false leaves the event unconsumed, so the click and long-click callbacks still
    // fire.
    return false;
}

@Override
public void onClick(View v) {
    clickCount++;
    // A TaskRunnable owning this listener runs 350 ms after each click.
    handler.postDelayed(new TaskRunnable(this), 350);

    if (clickCount == 2 && !root.tilesLocked) {
        root.performAction(10);
    }
}

@Override
public boolean onLongClick(View v) {
    // Pending root actions are cancelled first, even when the tiles are locked.
    root.cancelPendingActions();

    if (root.tilesLocked) {
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
    else {
        longPressed = true;
        Drawable mapOverlay = root.getIconDrawable(R.drawable.map_overlay);
        view.setBackground(mapOverlay);

        int[] codes;
        // Index 0 is never reached because header codes start at -1; codes -1 to -9 pick the nine
        // group titles, and -10 picks Developer.
        String[] headers = { "void", root.firstGroupTitle, root.secondGroupTitle, root.thirdGroupTitle, root.fourthGroupTitle, root.fifthGroupTitle, root.sixthGroupTitle, root.seventhGroupTitle, root.eighthGroupTitle, root.ninthGroupTitle, "Developer" };

        if (sTracksRoot.uploadEnabled) {
            // 85 slots are the 70 base slots plus one Developer header and 14 extra tiles.
            codes = new int[85];
        }
        else {
            codes = new int[70];
        }
        // negative codes are section headers (index into headers), the others tile indices
        codes[0] = -1;
        // Example: codes[0] = -1 becomes a header showing firstGroupTitle, and codes[1] = 2
        // becomes tileLabels[2]. Across the 70 base slots, each tile index from 0 to 60 appears
        // exactly once between nine headers.
        codes[1] = 2;
        codes[2] = 36;
        codes[3] = 3;
        codes[4] = 4;
        codes[5] = 5;
        codes[6] = -2;
        codes[7] = 1;
        codes[8] = 37;
        codes[9] = 27;
        codes[10] = -3;
        codes[11] = 6;
        codes[12] = 7;
        codes[13] = 8;
        codes[14] = 39;
        codes[15] = -4;
        codes[16] = 9;
        codes[17] = 10;
        codes[18] = 11;
        codes[19] = 38;
        codes[20] = 12;
        codes[21] = 14;
        codes[22] = 13;
        codes[23] = 28;
        codes[24] = -5;
        codes[25] = 22;
        codes[26] = 44;
        codes[27] = 25;
        codes[28] = 23;
        codes[29] = 24;
        codes[30] = 40;
        codes[31] = 46;
        codes[32] = 47;
        codes[33] = 48;
        codes[34] = 49;
        codes[35] = 50;
        codes[36] = 51;
        codes[37] = 52;
        codes[38] = 53;
        codes[39] = -6;
        codes[40] = 30;
        codes[41] = 31;
        codes[42] = 32;
        codes[43] = 41;
        codes[44] = 29;
        codes[45] = -7;
        codes[46] = 33;
        codes[47] = 34;
        codes[48] = 35;
        codes[49] = 42;
        codes[50] = -8;
        codes[51] = 54;
        codes[52] = 55;
        codes[53] = 56;
        codes[54] = 57;
        codes[55] = 58;
        codes[56] = 59;
        codes[57] = 60;
        codes[58] = -9;
        codes[59] = 21;
        codes[60] = 20;
        codes[61] = 26;
        codes[62] = 18;
        codes[63] = 19;
        codes[64] = 45;
        codes[65] = 15;
        codes[66] = 16;
        codes[67] = 17;
        codes[68] = 43;
        codes[69] = 0;
        if (sTracksRoot.uploadEnabled) {
            codes[70] = -10;
            int p = 71;
            // Fills slots 71 to 84 with tile indices 61 to 74, so tileLabels needs at least 75
            // entries in this case and 61 otherwise.
            for (int i=61; i<75; i++) {
                codes[p++] = i;
            }
        }

        // Example: row 0 and column 2 give the title suffix "1.3", since both are shown one-based.
        String title = String.format("%s  %d.%d", root.tileMenuTitle, row+1, col+1);
        final CustomDialogFragment dialog = new CustomDialogFragment(root, title);
        dialog.setCancelable(false);
        ListView list = new ListView(dialog.getContext());

        MenuAdapter adapter = new MenuAdapter(this, root);
        for (int c=0; c<codes.length; c++) {
            int g = codes[c];
            if (g < 0) {
                String header = headers[-g];
                // Header rows are stored with a leading dot, while tile rows use their label
                // unchanged.
                adapter.items.add("." + header);
                adapter.notifyDataSetChanged();
            }
            else {
                String item = root.tileLabels[g];
                adapter.items.add(item);
                adapter.notifyDataSetChanged();
            }
        }
        list.setAdapter(adapter);
        // The listener gets the same codes array, and list position c holds the row built from
        // codes[c].
        list.setOnItemClickListener(new TileSelectListener(this, codes, dialog));

        dialog.setContentView(list);
        dialog.setOnCancelListener(new MenuCancelListener(this, dialog));
        dialog.showFullscreen();

        return true;
    }
}
}
