/*
 * Turns the map view's raw touch events into calls on five abstract callbacks that a subclass
 * implements. onTouch keeps state between events: where and when the first finger went down,
 * whether a two-finger gesture is running, and the time of the last tap. A second finger starts a
 * gesture, moves with two or more fingers update it, and a finger lifting ends it. A short, still
 * single touch becomes a tap, or a reset when it comes within 400 ms of the previous tap.
 */
package map;

import android.view.MotionEvent;

/**
 * Two-finger gestures on the map view: begin, update and end with the angle (radians) and the
 * distance between the fingers; a one-finger tap and a double tap (reset) with their pixel.
 */
public abstract class GestureListener {
    boolean twoFingers = false;
    long lastTap = 0;
    float downX, downY;
    long downTime;

    public abstract boolean onGestureEnd(int mode);

    public abstract void onGestureBegin(double angle, double span);

    public abstract void onGestureUpdate(double angle, double span);

    public abstract void onReset(int x, int y);

    public abstract void onTap(int x, int y);

    /**
     * Uses atan2 of the y and x offsets from pointer 0 to pointer 1, so it is 0 when pointer 1 is
     * straight right and pi/2 when straight below, as screen y grows downward; the event must hold
     * at least two pointers.
     */
    static double angle(MotionEvent e) {
        return Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0));
    }

    /**
     * Pixel distance between pointers 0 and 1; fingers at (0,0) and (30,40) give 50.
     */
    static double span(MotionEvent e) {
        return Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    /** Takes the map view's touches; true when they belonged to a gesture or a tap. */
    public boolean onTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            // Remembers the first finger for the tap test, and returns false so the touch is not
            // claimed yet.
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                downTime = e.getEventTime();
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger begins a gesture; a third finger is consumed but begins
                // nothing.
                if (e.getPointerCount() == 2) {
                    twoFingers = true;
                    onGestureBegin(angle(e), span(e));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers && e.getPointerCount() >= 2) {
                    onGestureUpdate(angle(e), span(e));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture and the subclass's answer is returned; the
                // finger left down does not start a new one.
                if (twoFingers) {
                    twoFingers = false;
                    return onGestureEnd(0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap moves under 10 pixels and lasts under 300 ms; down at (100,100) and up at
                // (104,103) after 200 ms moves 5 px and counts.
                boolean tap = Math.hypot(e.getX() - downX, e.getY() - downY) < 10 && e.getEventTime() - downTime < 300;
                if (!tap) return false;
                // Zeroing lastTap after a double tap makes a third quick tap a single tap again
                // rather than another reset.
                if (e.getEventTime() - lastTap < 400) {
                    lastTap = 0;
                    onReset((int) e.getX(), (int) e.getY());
                } else {
                    lastTap = e.getEventTime();
                    onTap((int) e.getX(), (int) e.getY());
                }
                return true;
            default:
                return false;
        }
    }
}
