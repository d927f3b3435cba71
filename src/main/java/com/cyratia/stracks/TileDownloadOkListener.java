package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * OK of the tile download dialog: downloads the chosen zoom levels.
 */
abstract class TileDownloadOkListener implements DialogInterface.OnClickListener {
    final sTracksDialog outer;
    final CheckBox[] checkBoxes;
    final long[] values;

    TileDownloadOkListener(sTracksDialog outer, CheckBox[] checkBoxes, long[] values) {
        this.outer = outer;
        this.checkBoxes = checkBoxes;
        this.values = values;
    }
}
