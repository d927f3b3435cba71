/*
 * A long press on a label entry opens a confirmation dialog titled with that label. It asks to
 * remove the label from list 1 or 2, according to the owner's position. OK runs a
 * LabelRemoveClickListener for that list and label, and cancel has no action. The list dialog is
 * dismissed after the confirmation is shown.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.CustomDialogFragment;

class LabelLongClickListener implements AdapterView.OnItemLongClickListener {

    final LabelListShowListener owner;

    LabelLongClickListener(LabelListShowListener owner) {
        this.owner = owner;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id) {
        CustomDialogFragment removeSelectDialog = new CustomDialogFragment(owner.dialog,owner.items[position]);
        if(owner.position==1) {
            removeSelectDialog.setMessage("Remove from Label List 1 ?");
        }
        if(owner.position==2) {
            removeSelectDialog.setMessage("Remove from Label List 2 ?");
        }
        DialogInterface.OnClickListener ok = new LabelRemoveClickListener(owner.dialog,owner.position,owner.items[position]);
        removeSelectDialog.setRightButton(owner.dialog.okText,ok);
        removeSelectDialog.setLeftButton(owner.dialog.cancelText,null);
        removeSelectDialog.show();
        owner.builder.dismiss();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
