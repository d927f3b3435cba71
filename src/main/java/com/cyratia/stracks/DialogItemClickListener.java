/*
 * Dialog list click handler that applies the item index fixed at construction, whichever entry was
 * clicked. Uploads are switched off during the selection and back on before the view is refreshed.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

class DialogItemClickListener implements DialogInterface.OnClickListener {

    final sTracksDialog dialog;
    final int index;

    DialogItemClickListener(sTracksDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        sTracksRoot.uploadEnabled = false;
        dialog.selectItem(index);
        sTracksRoot.uploadEnabled = true;
        dialog.updateView(true);
    }
}
