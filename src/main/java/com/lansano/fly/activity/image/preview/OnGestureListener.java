package com.lansano.fly.activity.image.preview;

/**
 * 手势回调定义
 */
public interface OnGestureListener {

    // 缩放
    void onScale(float scaleFactor, float focusX, float focusY);

    // 拖动
    void onDrag(float dx, float dy);

    // 惯性滑动
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
