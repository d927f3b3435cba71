package app.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click on a title icon or a button of a CustomDialogFragment: kind 4 left icon, 0 right icon,
 * 1 left, 2 middle and 3 right button. A button click closes the dialog afterwards while the
 * dialog is cancelable; an icon click leaves it open.
 */
class DialogActionListener implements View.OnClickListener {
    public final int kind;
    final CustomDialogFragment owner;

    public DialogActionListener(CustomDialogFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener listener;
        int which;
        switch (kind) {
            case 4:
                listener = owner.leftIconListener;
                which = DialogInterface.BUTTON_NEUTRAL;
                break;
            case 0:
                listener = owner.rightIconListener;
                which = DialogInterface.BUTTON_NEUTRAL;
                break;
            case 1:
                listener = owner.leftButtonListener;
                which = DialogInterface.BUTTON_NEGATIVE;
                break;
            case 2:
                listener = owner.middleButtonListener;
                which = DialogInterface.BUTTON_NEUTRAL;
                break;
            default:
                listener = owner.rightButtonListener;
                which = DialogInterface.BUTTON_POSITIVE;
                break;
        }
        if (listener != null) {
            listener.onClick(owner.getDialog(), which);
        }
        if (kind != 0 && kind != 4 && owner.cancelable) {
            owner.close();
        }
    }
}
