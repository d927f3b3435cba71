/*
 * Routes a dialog button click to its ConfirmDialog by the index fixed at construction.
 */
package app.dialog;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;
    public final int which;

    public DialogClickListener(ConfirmDialog owner, int which) {
        this.which = which;
        if (which != 1) {
            this.owner = owner;
        }
        else {
            this.owner = owner;
        }
    }

    /**
     * The id argument is ignored; index 0 calls onPositive, any other index does nothing.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        switch (which) {
            case 0:
                owner.onPositive();
                break;
            default:
                break;
        }
    }
}
