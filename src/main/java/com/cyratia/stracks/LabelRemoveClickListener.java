/*
 * Confirmation handler that removes one label from label history 1 or 2, chosen by mode, and then
 * saves the settings. Any other mode leaves both histories as they are but still saves.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import text.TextUtil;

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
        // The tag is removed in any position, first, middle, last or alone; longer entries stay.
        if(mode==1) {
            dialog.firstLabelHistory = TextUtil.removeItem(dialog.firstLabelHistory,tag);
        }
        if(mode==2) {
            dialog.secondLabelHistory = TextUtil.removeItem(dialog.secondLabelHistory,tag);
        }
        dialog.saveSettings(true);
    }
}
