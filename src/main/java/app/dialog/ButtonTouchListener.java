/*
 * Recolours a dialog button while it is pressed: on press it gets the owner's pressed background
 * and white text, and on release it returns to the flat look (grey text, no background) or the
 * raised look (black text, the owner's normal background). kind records which owner type was
 * passed and picks the branch in onTouch. The CustomDialogFragment variant also reports every
 * touch as user interaction to the fragment's activity.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ButtonTouchListener implements View.OnTouchListener {

    public final int kind;
    final Object owner;
    /**
     * true for buttons with no background of their own; it decides only the look restored on
     * release.
     */
    final boolean flat;

    public ButtonTouchListener(DialogController dialogController, boolean flat) {
        this.kind = 0;
        this.owner = dialogController;
        this.flat = flat;
    }

    public ButtonTouchListener(CustomDialogFragment dialogController, boolean flat) {
        this.kind = 1;
        this.owner = dialogController;
        this.flat = flat;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                Button button = (Button) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setBackground(((DialogController) owner).pressedBackground);
                    button.setTextColor(0xffffffff);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (flat) {
                        button.setTextColor(0xff606060);
                        button.setBackground(null);
                    } else {
                        button.setTextColor(0xff000000);
                        button.setBackground(((DialogController) owner).normalBackground);
                    }
                }
                // Returning false leaves the event to the button itself, so its click listener
                // still fires after the colour change.
                return false;
            }
            default: {
                CustomDialogFragment fragment = (CustomDialogFragment) owner;
                // Runs for every event of the gesture, before any colour change.
                fragment.activity.onUserInteraction();
                Button button = (Button) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setBackground(fragment.pressedDrawable);
                    button.setTextColor(0xffffffff);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (flat) {
                        button.setTextColor(0xff606060);
                        button.setBackground(null);
                    } else {
                        button.setTextColor(0xff000000);
                        button.setBackground(fragment.borderDrawable);
                    }
                }
                return false;
            }
        }
    }


}
