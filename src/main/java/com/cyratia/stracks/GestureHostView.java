/*
 * Adapts MapView callbacks to the hosting sTracksLayout. Label changes are posted to the layout's
 * handler, while messages, log lines and progress dialogs are routed through the layout. Touches
 * are forwarded to a LayoutTouchDetector, and long presses are claimed only while the layout's
 * active dialog is showing.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import chart.MapView;
import app.dialog.ProgressDialog;

class GestureHostView extends MapView {

    final sTracksLayout layout;
View.OnTouchListener touchDetector;

GestureHostView(sTracksLayout layout, Context context, String string, File file) {
    super(context, string, file);

    this.layout = layout;

    // The detector is an inner-class instance bound to this layout, so it works on the layout's
    // own state.
    touchDetector = layout.new LayoutTouchDetector();

}

@Override
public void updateLabel( String text, int color) {
    // The update is posted rather than applied here, so the label changes on the handler's thread;
    // the last argument, 0 here and 1 in updateSecondaryLabel, tells LabelUpdater which label to
    // change.
    layout.handler.post(new LabelUpdater(this, text, color, 0));
}

@Override
public void updateSecondaryLabel( String text, int color) {
    layout.handler.post(new LabelUpdater(this, text, color, 1));
}

@Override
public ProgressDialog createProgressDialog() {
    return new ProgressDialog(layout);
}

@Override
public void onMessage(String string) {
    layout.showMessage(string);
}

@Override
public void onLog(String string) {
    layout.log(string);
}

@Override
public void onStart() {
}

@Override
public void onFinish() {
}

@Override
public boolean onLongPress(int x, int y) {
    // only handled while a dialog is showing
    if (layout.activeDialog != null && layout.activeDialog.isDialogShowing()) {
        layout.handler.post(new LongClickAction(this, x, y));
        return true;
    }
    else return false;
}

@Override
public boolean handleTouch(MotionEvent event) {
    // No view is passed, so the detector works from the event alone.
    return touchDetector.onTouch(null, event);
}
}
