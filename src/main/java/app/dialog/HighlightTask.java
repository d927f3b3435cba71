package app.dialog;

import android.view.View;

import java.util.TimerTask;

/**
 * Restores a list row's background one second after it was pressed; runs on a Timer thread, so
 * the change is posted to the row's view.
 */
class HighlightTask extends TimerTask {
    final HighlightTouchListener owner;
    final View view;

    public HighlightTask(HighlightTouchListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        final int[] colors = (int[]) owner.extra;
        view.post(new Runnable() {
            public void run() {
                view.setBackgroundColor(colors[0]);
            }
        });
    }
}
