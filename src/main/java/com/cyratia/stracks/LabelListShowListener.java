/*
 * Once the label list dialog is shown, attaches a long-click handler to its list view. This
 * listener holds the dialog, the list items and the list number that the long-click handler reads
 * through its owner field.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

class LabelListShowListener implements DialogInterface.OnShowListener {

    final sTracksDialog dialog;
    final CustomDialogFragment builder;
    final String[] items;
    final int position;

    LabelListShowListener(sTracksDialog dialog,CustomDialogFragment builder,String[] items,int position) {
        this.dialog = dialog;
        this.builder = builder;
        this.items = items;
        this.position = position;
    }


    @Override
    public void onShow(DialogInterface arg0) {
        builder.getListView().setOnItemLongClickListener(new LabelLongClickListener(this));
    }
}
