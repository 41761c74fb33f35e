// Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity between portrait and
// landscape on request. There is no rotation sensor to follow here.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private final GSYVideoPlayer player;
    private boolean enable = true;
    private boolean land = false;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    /** Whether rotating the device may turn the video; kept only, as nothing rotates here. */
    public void setEnable(boolean enable) {
        this.enable = enable;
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

    public void releaseListener() {
        enable = false;
    }
}
