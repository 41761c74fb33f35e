package com.lansano.fly.widget.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The stream player of the live detail screen (zhibo_detail's detail_player). It is the standard
 * player as it is; ZhiboDetailActivity sets it up through GSYVideoOptionBuilder and turns it to
 * landscape with OrientationUtils when it goes full screen.
 */
public class LandLayoutVideo extends StandardGSYVideoPlayer {

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
