package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of CustomDialogFragment.setItems: text coloured for the dialog's style (black on the light
 * styles 2 and 4, white otherwise), highlighted while pressed.
 */
class ItemsAdapter extends ArrayAdapter<CharSequence> {
    final CustomDialogFragment owner;
    final int[] colors;

    public ItemsAdapter(CustomDialogFragment owner, Context context, int resource, CharSequence[] items) {
        super(context, resource, items);
        this.owner = owner;
        // normal row background, then text colour
        if (owner.style == 2 || owner.style == 4) {
            colors = new int[]{0x00000000, 0xff000000};
        } else colors = new int[]{0x00000000, 0xffffffff};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setTextColor(colors[1]);
        view.setOnTouchListener(new HighlightTouchListener(this, colors));
        return view;
    }
}
