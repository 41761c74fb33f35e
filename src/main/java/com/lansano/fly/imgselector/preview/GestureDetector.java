/*
 * Contract for a touch handler that consumes motion events, reports active scaling and notifies a
 * listener.
 */
package com.lansano.fly.imgselector.preview;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
