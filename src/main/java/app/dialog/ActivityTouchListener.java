/*
 * Reports touches as user interaction when built for a CustomDialogFragment, calling its
 * activity's onUserInteraction on every event; when built for a DialogController it does nothing.
 * It always returns false, so the view still handles the touch.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

class ActivityTouchListener implements View.OnTouchListener {
    public final int kind;
    final Object owner;

    public ActivityTouchListener(CustomDialogFragment dialogController) {
        this.kind = 1;
        this.owner = dialogController;
    }

    public ActivityTouchListener(DialogController dialogController) {
        this.kind = 0;
        this.owner = dialogController;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                // no action for this owner
                break;
            default:
                ((CustomDialogFragment) owner).activity.onUserInteraction();
                break;
        }
        return false;
    }
}
