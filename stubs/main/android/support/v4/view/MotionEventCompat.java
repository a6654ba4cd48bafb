/*
 * Stand-in for the Android support library's MotionEventCompat: the calls this app makes, on the
 * platform MotionEvent.
 */
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }

    public static int getActionIndex(MotionEvent event) {
        return event.getActionIndex();
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }
}
