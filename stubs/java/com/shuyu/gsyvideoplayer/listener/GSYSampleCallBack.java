// Stand-in for GSYVideoPlayer's GSYSampleCallBack: the player's events, each doing nothing
// unless overridden. objects[0] is the video's title, objects[1] the player. Nothing is decoded
// here, so onAutoComplete and onPlayError never come.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    public void onPrepared(String url, Object... objects) {
    }

    public void onClickStartError(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
