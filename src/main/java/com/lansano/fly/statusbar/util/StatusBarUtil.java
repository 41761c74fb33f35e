/*
 * Holds a static helper that paints a drawer screen's status bar one solid colour.
 */
package com.lansano.fly.statusbar.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色工具
 */
public class StatusBarUtil {

    /**
     * 为含 DrawerLayout 的界面设置不透明的状态栏颜色：窗口直接绘制状态栏背景，抽屉打开时也用同一颜色。
     * KitKat 及更早的系统不改变状态栏。
     */
    public static void setColorNoTranslucentForDrawerLayout(Activity activity, DrawerLayout drawerLayout, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only shows once the translucent flag is cleared and the window
            // draws system bar backgrounds, so both flag changes must come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            drawerLayout.setStatusBarBackgroundColor(color);
        }
    }
}
