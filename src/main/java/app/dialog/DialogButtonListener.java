/*
 * Handles clicks on a DialogController's buttons, chosen by kind. Kinds 0, 1 and 2 call the right,
 * left or middle listener, then dismiss the holder's dialog when dismissOnClick is set. Kind 3
 * dismisses the AlertDialog stored as the view's tag, and other kinds do nothing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;

class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    final DialogController holder;

    /**
     * Every kind stores the same holder; only kind selects the branch in onClick.
     */
    public DialogButtonListener(DialogController holder, final int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.holder = holder;
                break;
            case 2:
                this.holder = holder;
                break;
            case 3:
                this.holder = holder;
                break;
            case 4:
                this.holder = holder;
                break;
            case 5:
                this.holder = holder;
                break;
            default:
                this.holder = holder;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // The caller's listener runs before dismissal and always receives 1 as which, so
                // one listener shared by several buttons cannot tell them apart by that argument.
                if (holder.rightButtonListener != null) {
                    holder.rightButtonListener.onClick(holder.dialog, 1);
                }
                // The isShowing check skips dismissal when the listener has already closed the
                // dialog.
                if (holder.dialog.isShowing() && holder.dismissOnClick) {
                    holder.dialog.dismiss();
                }
                break;
            case 1:
                if (holder.leftButtonListener != null) {
                    holder.leftButtonListener.onClick(holder.dialog, 1);
                }
                if (holder.dialog.isShowing() && holder.dismissOnClick) {
                    holder.dialog.dismiss();
                }
                break;
            case 2:
                if (holder.middleButtonListener != null) {
                    holder.middleButtonListener.onClick(holder.dialog, 1);
                }
                if (holder.dialog.isShowing() && holder.dismissOnClick) {
                    holder.dialog.dismiss();
                }
                break;
            case 3:
                // The clicked view's tag must hold an AlertDialog.
                AlertDialog dialog = (AlertDialog) v.getTag();
                dialog.dismiss();
                break;
            case 4:
                // no action for this kind
                break;

            default:
                // no action for this kind
                break;
        }
    }
}
