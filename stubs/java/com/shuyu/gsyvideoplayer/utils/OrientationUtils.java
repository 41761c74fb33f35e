// Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity between portrait and
// landscape on request. There is no rotation sensor to follow here.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private boolean land = false;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
    }

    /** Whether rotating the device may turn the video; nothing rotates here. */
    public void setEnable(boolean enable) {
    }

    /** Turns to landscape, or back to portrait when already landscape. */
    public void resolveByClick() {
        land = !land;
        activity.setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Back to portrait when landscape. */
    public void backToProtVideo() {
        if (land) {
            land = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** There is no rotation sensor listener to release. */
    public void releaseListener() {
    }
}
