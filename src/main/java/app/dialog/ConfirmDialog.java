/*
 * Builds a two-button confirmation dialog whose OK button triggers the subclass's onPositive; the
 * constructor sets everything up and show only displays it.
 */
package app.dialog;

import androidx.fragment.app.FragmentActivity;

import app.text.TextConverter;

public abstract class ConfirmDialog {

    public abstract void onPositive();

    CustomDialogFragment dialog;

    public ConfirmDialog(FragmentActivity activity, String title, String message) {
        dialog = new CustomDialogFragment(activity, title);
        dialog.setMessage(TextConverter.convert(message).toString());
        // buttons are configured directly on the dialog's fields, counting each one added
        DialogClickListener okListener = new DialogClickListener(this, 0);
        dialog.rightButtonText = "OK";
        dialog.rightButtonListener = okListener;
        // Net effect adds two to buttonCount, e.g. 0 becomes 1 after OK and 2 after Cancel.
        int buttonCount = ++dialog.buttonCount;
        DialogClickListener cancelListener = new DialogClickListener(this, 1);
        dialog.leftButtonText = "Cancel";
        dialog.leftButtonListener = cancelListener;
        dialog.buttonCount = buttonCount + 1;
    }

    public void show() {
        dialog.show();
    }
}
