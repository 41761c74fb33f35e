// Stand-in for GSYVideoPlayer's LockClickListener: the full-window player's lock button was clicked.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
