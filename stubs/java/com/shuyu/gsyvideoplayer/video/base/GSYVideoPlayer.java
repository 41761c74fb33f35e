// Stand-in for GSYVideoPlayer's GSYVideoPlayer: video is not decoded or drawn here. A plain view
// with a thumbnail, a title, back, start and fullscreen buttons (and a lock button in the full
// window) whose start button moves a state that getCurrentState() reads: NORMAL -> PLAYING (calling
// onPrepared), PLAYING <-> PAUSE. onVideoPause/onVideoResume pause and resume it,
// release() ends it. startWindowFullscreen opens a copy over the whole activity.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class GSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    /**
     * In the library, CURRENT_STATE_PAUSE is 5 and 3 means buffering, while this stub uses 3 for
     * pause. Code that compares against the named constants behaves the same with both; code that
     * compares against a literal 3 or 5 does not.
     */
    public static final int CURRENT_STATE_PAUSE = 3;

    private int currentState = CURRENT_STATE_NORMAL;
    private String url = "";
    private String title = "";
    private GSYSampleCallBack videoAllCallBack = null;
    private LockClickListener lockClickListener = null;
    private boolean needLockFull = false;
    private boolean startAfterPrepared = true;

    // paused by onVideoPause, so onVideoResume plays on
    private boolean pausedByVideoPause = false;
    private boolean locked = false;
    // the full-window copy this player opened, and for that copy the player it came from
    private GSYVideoPlayer fullWindowPlayer = null;
    private GSYVideoPlayer smallPlayer = null;
    private boolean hidStatusBar = false;

    private final FrameLayout thumbContainer;
    private final TextView titleTextView;
    private final TextView backButton;
    private final TextView startButton;
    private final TextView fullscreenButton;
    private final TextView lockButton;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = newButton("返回");
        topBar.addView(backButton);
        titleTextView = newButton("");
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = newButton("播放");
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        fullscreenButton = newButton("全屏");
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        lockButton = newButton("锁定");
        lockButton.setVisibility(View.GONE);
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullWindow()) {
                    GSYVideoManager.backFromWindowFull(getContext());
                } else {
                    startWindowFullscreen(getContext(), true, true);
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullWindow()) {
                    GSYVideoManager.backFromWindowFull(getContext());
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                updateViews();
                if (lockClickListener != null) {
                    lockClickListener.onClick(v, locked);
                }
            }
        });
        updateViews();
    }

    private TextView newButton(String text) {
        TextView button = new TextView(getContext());
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(Color.WHITE);
        button.setText(text);
        return button;
    }

    /**
     * The library's setUp also takes a cacheWithPlay flag and returns whether the url was
     * accepted. This stub's setUp takes only the url and title and returns nothing.
     */
    public void setUp(String url, String title) {
        this.url = url == null ? "" : url;
        this.title = title == null ? "" : title;
        titleTextView.setText(this.title);
        currentState = CURRENT_STATE_NORMAL;
        pausedByVideoPause = false;
        updateViews();
    }

    /** Shown until the video plays. */
    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.videoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener listener) {
        this.lockClickListener = listener;
    }

    /** Whether drags may seek in the small player; nothing seeks here. */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    /** Whether drags may seek in the full window; nothing seeks here. */
    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
    }

    /** Whether the full window shows a lock button. */
    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        updateViews();
    }

    /** false: a prepared video waits paused instead of playing. */
    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
    }

    public int getCurrentState() {
        return currentState;
    }

    /** Length in milliseconds; nothing is decoded here, so no length is known (as for a live stream). */
    public int getDuration() {
        return 0;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getStartButton() {
        return startButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return fullWindowPlayer;
    }

    public boolean isFullWindow() {
        return smallPlayer != null;
    }

    private void clickStart() {
        switch (currentState) {
            case CURRENT_STATE_NORMAL:
                if (TextUtils.isEmpty(url)) {
                    if (videoAllCallBack != null) {
                        videoAllCallBack.onClickStartError(url, title, this);
                    }
                    return;
                }
                // nothing to load here, so the video is prepared at once
                currentState = startAfterPrepared ? CURRENT_STATE_PLAYING : CURRENT_STATE_PAUSE;
                updateViews();
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(url, title, this);
                }
                break;
            case CURRENT_STATE_PLAYING:
                currentState = CURRENT_STATE_PAUSE;
                pausedByVideoPause = false;
                updateViews();
                break;
            case CURRENT_STATE_PAUSE:
                currentState = CURRENT_STATE_PLAYING;
                updateViews();
                break;
        }
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            currentState = CURRENT_STATE_PAUSE;
            pausedByVideoPause = true;
            updateViews();
        }
    }

    public void onVideoResume() {
        if (currentState == CURRENT_STATE_PAUSE && pausedByVideoPause) {
            currentState = CURRENT_STATE_PLAYING;
            pausedByVideoPause = false;
            updateViews();
        }
    }

    public void release() {
        currentState = CURRENT_STATE_NORMAL;
        pausedByVideoPause = false;
        updateViews();
    }

    private void updateViews() {
        boolean playing = currentState == CURRENT_STATE_PLAYING;
        thumbContainer.setVisibility(currentState == CURRENT_STATE_NORMAL ? View.VISIBLE : View.INVISIBLE);
        startButton.setText(playing ? "暂停" : "播放");
        startButton.setVisibility(locked ? View.GONE : View.VISIBLE);
        fullscreenButton.setText(isFullWindow() ? "退出全屏" : "全屏");
        fullscreenButton.setVisibility(locked ? View.GONE : View.VISIBLE);
        lockButton.setVisibility(isFullWindow() && needLockFull ? View.VISIBLE : View.GONE);
        lockButton.setText(locked ? "解锁" : "锁定");
    }

    /** Opens a copy of this player over the whole activity; GSYVideoManager.backFromWindowFull closes it. */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = (Activity) context;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The library builds the full-window copy from this player's own class, so a subclass's
        // overrides carry over. Here the copy is always a plain GSYVideoPlayer, so nothing a
        // subclass adds or overrides appears in the full window.
        GSYVideoPlayer full = new GSYVideoPlayer(context);
        full.smallPlayer = this;
        full.videoAllCallBack = videoAllCallBack;
        full.lockClickListener = lockClickListener;
        full.needLockFull = needLockFull;
        full.startAfterPrepared = startAfterPrepared;
        full.url = url;
        full.title = title;
        full.titleTextView.setText(title);
        full.currentState = currentState;
        full.pausedByVideoPause = pausedByVideoPause;
        full.updateViews();
        // The actionBar argument is ignored here, whereas the library hides the action bar when it
        // is true. Only the status bar is hidden, through FLAG_FULLSCREEN, and quitFullWindow
        // clears that flag again.
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            full.hidStatusBar = true;
        }
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullWindowPlayer = full;
        if (videoAllCallBack != null) {
            videoAllCallBack.onEnterFullscreen(url, title, full);
        }
        return full;
    }

    /** Closes this full-window copy, handing its state back to the player it came from. */
    public void quitFullWindow() {
        GSYVideoPlayer small = smallPlayer;
        small.currentState = currentState;
        small.pausedByVideoPause = pausedByVideoPause;
        small.fullWindowPlayer = null;
        small.updateViews();
        if (hidStatusBar) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ((ViewGroup) getParent()).removeView(this);
        smallPlayer = null;
        if (videoAllCallBack != null) {
            videoAllCallBack.onQuitFullscreen(url, title, small);
        }
    }

    /** Landscape opens the full window, portrait closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean actionBar, boolean statusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (fullWindowPlayer == null) {
                startWindowFullscreen(activity, actionBar, statusBar);
            }
        } else if (fullWindowPlayer != null) {
            GSYVideoManager.backFromWindowFull(activity);
        }
    }
}
