/*
 * Stores what counting tiles for the download dialog needs: the dialog, a progress dialog, the
 * container and typeface for rows, one checkbox and one long value per level, and a summary view.
 * The constructor only stores them; the counting is left to subclasses.
 */
package com.cyratia.stracks;

import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import task.BackgroundTask;

/**
 * Counts the map tiles per zoom level in the background for the tile download dialog.
 */
abstract class TileCountTask extends BackgroundTask {
    final sTracksDialog outer;
    final CustomDialogFragment dialog;
    final ProgressDialog closer;
    final LinearLayout container;
    final Typeface typeface;
    final CheckBox[] checkBoxes;
    final long[] values;
    final TextView summary;

    TileCountTask(sTracksDialog outer, CustomDialogFragment dialog, ProgressDialog closer, LinearLayout container,
                 Typeface typeface, CheckBox[] checkBoxes, long[] values, TextView summary) {
        this.outer = outer;
        this.dialog = dialog;
        this.closer = closer;
        this.container = container;
        this.typeface = typeface;
        this.checkBoxes = checkBoxes;
        this.values = values;
        this.summary = summary;
    }
}
