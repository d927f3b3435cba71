package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a click on a list row to the dialog's item listener with the row's position; the
 * listener decides whether the dialog closes.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final CustomDialogFragment owner;
    final DialogInterface.OnClickListener listener;

    public ItemClickListener(CustomDialogFragment owner, DialogInterface.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onClick(owner.getDialog(), position);
        }
    }
}
