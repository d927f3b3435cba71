/*
 * Copies the clicked entry of a string list into a text field and closes the dialog. The click
 * position must be a valid index into items.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.EditText;

class DialogItemTextListener implements DialogInterface.OnClickListener {

    final EditText textField;
    final String[] items;

    DialogItemTextListener(sTracksDialog dialog,EditText textField,String[] items) {
        this.textField = textField;
        this.items = items;
    }
    @Override
    public void onClick(DialogInterface dialogInterface,int which) {
        textField.setText(items[which]);
        dialogInterface.dismiss();
    }
}
