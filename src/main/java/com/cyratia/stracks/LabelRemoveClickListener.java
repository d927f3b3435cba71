package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Removes one tag from label list 1 or 2, which are strings of tags joined by "@".
 */
class LabelRemoveClickListener implements DialogInterface.OnClickListener {

    final String tag;
    final int mode;
    final sTracksDialog dialog;

    LabelRemoveClickListener(sTracksDialog dialog,int mode,String tag) {
        this.dialog = dialog;
        this.mode = mode;
        this.tag = tag;
    }
    @Override
    public void onClick(DialogInterface arg0,int arg1) {
        // Both patterns are replaced so a tag in any position, first, middle or last, is removed;
        // it also matches where the tag is only part of a longer entry.
        if(mode==1) {
            dialog.firstLabelHistory = dialog.firstLabelHistory.replace("@"+tag,"");
            dialog.firstLabelHistory = dialog.firstLabelHistory.replace(tag+"@","");
        }
        if(mode==2) {
            dialog.secondLabelHistory = dialog.secondLabelHistory.replace("@"+tag,"");
            dialog.secondLabelHistory = dialog.secondLabelHistory.replace(tag+"@","");
        }
        // Settings are saved even when the mode is neither 1 nor 2 and nothing changed.
        dialog.saveSettings(true);
    }
}
