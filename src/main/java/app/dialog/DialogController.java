/*
 * Builds and shows a scrollable AlertDialog for an Activity, with a title and one TextView per
 * item. setItems and setOnCancelListener only store values and show() reads them, so they must be
 * called first; each show() builds a new dialog. A row click passes its index to the item
 * listener, then dismisses the dialog while dismissOnClick is set. Text sizes scale by the static
 * zoomLevels entry picked by zoom, which every instance shares.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * List dialog for a plain Activity (CustomDialogFragment needs a FragmentActivity): a title and
 * one row an item; a chosen row goes to the listener with its index and closes the dialog. Text
 * sizes follow zoomLevels[zoom] percent.
 */
public class DialogController {
    /**
     * Percent scale factors. zoom indexes this array, so it must stay between 0 and
     * zoomLevels.length − 1; the default 2 gives 100 percent.
     */
    public static int[] zoomLevels = {70, 85, 100, 120, 150};
    public static int zoom = 2;

    final Activity activity;
    final String title;
    AlertDialog dialog;
    boolean dismissOnClick = true;
    DialogInterface.OnClickListener rightButtonListener;
    DialogInterface.OnClickListener leftButtonListener;
    DialogInterface.OnClickListener middleButtonListener;
    Drawable pressedBackground;
    Drawable normalBackground;
    String[] items;
    DialogInterface.OnClickListener itemListener;
    DialogInterface.OnCancelListener cancelListener;

    public DialogController(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public void setItems(String[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void show() {
        // E.g. zoom 4 gives 1.5, so the title is 33 sp and the rows 27 sp.
        float scale = zoomLevels[zoom] / 100.0f;
        int pad = (int) (activity.getResources().getDisplayMetrics().density * 10);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(22 * scale);
        titleView.setTextColor(0xff0077cc);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setOnTouchListener(new ActivityTouchListener(this));
        layout.addView(titleView);

        // One highlight drawable is shared by the touch listeners of all rows.
        ShapeDrawable highlight = new ShapeDrawable(new RectShape());
        highlight.getPaint().setColor(0xff0077cc);
        for (int i = 0; items != null && i < items.length; i++) {
            // Captured copy of i, since the click listener needs an effectively final value.
            final int index = i;
            TextView row = new TextView(activity);
            row.setText(items[i]);
            row.setTextSize(18 * scale);
            row.setPadding(pad, pad, pad, pad);
            row.setOnTouchListener(new HighlightTouchListener(this, highlight));
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemListener != null) {
                        // The dialog field is assigned below before dialog.show(), so it is set by
                        // the time any row can be clicked.
                        itemListener.onClick(dialog, index);
                    }
                    // Skips dismiss when the listener already closed the dialog or when
                    // dismissOnClick is false.
                    if (dialog.isShowing() && dismissOnClick) {
                        dialog.dismiss();
                    }
                }
            });
            layout.addView(row);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);
        dialog = new AlertDialog.Builder(activity).setView(scrollView).create();
        // A null listener here leaves the dialog without a cancel callback.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }
}
