/*
 * Recolours a touched view according to kind. For a DialogController owner it puts the given shape
 * behind a TextView and makes the text white. For an ItemsAdapter owner it greys the view on press
 * and schedules a HighlightTask one second later.
 */
package app.dialog;

import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;

class HighlightTouchListener implements View.OnTouchListener {
    public final int kind;
    final Object owner;
    final Object extra;

    public HighlightTouchListener(DialogController dialogController, ShapeDrawable sd) {
        this.kind = 0;
        this.owner = dialogController;
        this.extra = sd;
    }

    public HighlightTouchListener(ItemsAdapter itemsAdapter, int[] colors) {
        this.kind = 1;
        this.owner = itemsAdapter;
        this.extra = colors;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                // Runs on every touch event, not only on press.
                TextView tv = (TextView) v;
                ShapeDrawable sd = (ShapeDrawable) extra;
                tv.setBackground(sd);
                tv.setTextColor(0xffffffff);
                break;
            default:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(0xffdddddd);
                    // Each press creates its own Timer, which runs the task after 1000 ms.
                    final Timer timr = new Timer();
                    final HighlightTask timerTask = new HighlightTask(this, v);
                    timr.schedule(timerTask, 1000);
                }
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
