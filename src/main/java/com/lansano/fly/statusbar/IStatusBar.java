/*
 * Contract for setting the status bar color of a window.
 */
package com.lansano.fly.statusbar;

import android.view.Window;

/**
 * 修改状态栏到颜色
 */
interface IStatusBar {
    void setStatusBarColor(Window window, int color);
}
