// Stand-in for the SwipeToLoadLayout library's SwipeToLoadLayout: a small working replacement.
// Its target is the child @id/swipe_target. A pull down on the target while it is at its top
// starts a refresh; scrolling the target (a RecyclerView) to its end starts loading more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansano.fly.R;

public class SwipeToLoadLayout extends FrameLayout {

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;

    private OnRefreshListener onRefreshListener = null;
    private OnLoadMoreListener onLoadMoreListener = null;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private int status = STATUS_IDLE;

    private View target = null;
    private TextView refreshTip = null;
    private TextView loadMoreTip = null;

    private final int touchSlop;
    // how far the target must be pulled (in pixels) for a refresh to start on release
    private final int refreshDistance;
    private float downY = 0;
    private float pullOffset = 0;
    private boolean dragging = false;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // added after the XML children so they are drawn above the target
        refreshTip = addTip("正在刷新...", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        loadMoreTip = addTip("正在加载...", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        findTarget();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findTarget();
    }

    private TextView addTip(String text, int gravity) {
        TextView tip = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding / 2, padding, padding / 2);
        tip.setText(text);
        tip.setTextColor(Color.DKGRAY);
        tip.setBackgroundColor(0xEEFFFFFF);
        tip.setVisibility(View.GONE);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tip;
    }

    private void findTarget() {
        if (target != null) {
            return;
        }
        target = findViewById(R.id.swipe_target);
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        checkLoadMore();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        checkLoadMore();
                    }
                }
            });
        }
    }

    /** Starts loading more once the target can scroll no further down. */
    private void checkLoadMore() {
        RecyclerView recyclerView = (RecyclerView) target;
        if (loadMoreEnabled && status == STATUS_IDLE && recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemCount() > 0 && !recyclerView.canScrollVertically(1)) {
            setLoadingMore(true);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    /** true starts a refresh from idle (calls onRefresh); false ends a running one. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!refreshEnabled || status != STATUS_IDLE) {
                return;
            }
            status = STATUS_REFRESHING;
            showTip(refreshTip, true);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else if (status == STATUS_REFRESHING) {
            status = STATUS_IDLE;
            showTip(refreshTip, false);
        }
    }

    /** true starts loading more from idle (calls onLoadMore); false ends it. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!loadMoreEnabled || status != STATUS_IDLE) {
                return;
            }
            status = STATUS_LOADING_MORE;
            showTip(loadMoreTip, true);
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        } else if (status == STATUS_LOADING_MORE) {
            status = STATUS_IDLE;
            showTip(loadMoreTip, false);
        }
    }

    private void showTip(TextView tip, boolean show) {
        if (tip != null) {
            tip.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean canStartPull() {
        findTarget();
        return refreshEnabled && status == STATUS_IDLE && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canStartPull()) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canStartPull()) {
                    dragging = true;
                }
                if (dragging) {
                    // the target follows the finger at half speed
                    pullOffset = Math.max(0, ev.getY() - downY) / 2;
                    target.setTranslationY(pullOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && pullOffset >= refreshDistance;
                if (target != null) {
                    // On release the target jumps straight back, while the library scrolls it back
                    // with an animation.
                    target.setTranslationY(0);
                }
                dragging = false;
                pullOffset = 0;
                if (release) {
                    setRefreshing(true);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
