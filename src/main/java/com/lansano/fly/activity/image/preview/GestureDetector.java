/*
 * Feeds touch events to a detector that reports gestures to a registered listener.
 */
package com.lansano.fly.activity.image.preview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
