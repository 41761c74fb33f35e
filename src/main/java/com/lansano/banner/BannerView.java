/*
 * Shows an image carousel in a FrameLayout that holds a ViewPager, plus a bottom bar with a title,
 * an "n/total" label and dots. Setters store data and call changed(), which posts one buildTask,
 * so several setter calls in a row cost one build. build() makes one ImageView per image, a new
 * adapter and the dots, then shows page 0. turnTask re-posts itself every delayTime while turning
 * is set, more than one page exists and the view is attached. Touch, attach and detach stop or
 * restart that timer.
 */
package com.lansano.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.banner.listener.OnBannerListener;
import com.lansano.banner.loader.BannerImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image in a ViewPager, an optional title and page indicator in a bar
 * along the bottom, and a Handler that turns to the next page every delayTime milliseconds. A tap
 * on a page reports its index to the OnBannerListener.
 * <p>
 * Setters only store their values; the pages are built on the next start(), or on the next pass of
 * the message loop when start() is not called. start() may be called again at any time: it rebuilds
 * changed pages and restarts the turning.
 */
public class BannerView extends FrameLayout {

    /** banner styles */
    public static final int STYLE_NONE = 0;
    /**
     * Styles decide which parts of the bottom bar applyStyle() shows.
     */
    public static final int STYLE_DOTS = 1;
    public static final int STYLE_NUMBER = 2;
    public static final int STYLE_NUMBER_TITLE = 3;
    public static final int STYLE_DOTS_TITLE = 4;
    public static final int STYLE_DOTS_TITLE_INSIDE = 5;

    /** indicator gravity */
    public static final int GRAVITY_LEFT = 5;
    /**
     * Used only when the style has no title. Any value other than LEFT or RIGHT centres the bar's
     * content.
     */
    public static final int GRAVITY_CENTER = 6;
    public static final int GRAVITY_RIGHT = 7;

    private ViewPager viewPager = null;
    private LinearLayout bottomBar = null;
    private TextView titleView = null;
    private TextView numberView = null;
    private LinearLayout indicator = null;

    private int bannerStyle = STYLE_DOTS;
    private int indicatorGravity = GRAVITY_CENTER;
    private int delayTime = 3000;

    private List<String> titles = new ArrayList<>();
    private List<?> images = new ArrayList<>();
    private BannerImageLoader imageLoader = null;
    private OnBannerListener listener = null;

    /**
     * One ImageView per image, built by build(). The adapter, the dots and the page count all read
     * this list.
     */
    private final List<ImageView> pages = new ArrayList<>();
    /**
     * True when images, titles or the loader changed since the last build.
     */
    private boolean dirty = true;
    /**
     * Set by start() and never cleared here. It lets touch release and re-attach restart the
     * timer.
     */
    private boolean turning = false;
    /**
     * Tied to the main looper, so both tasks run on the UI thread with the ViewPager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int count = pages.size();
            if (count > 1 && turning && isAttachedToWindow()) {
                // Wraps after the last page. For 3 pages, 2 goes to 0, and that jump back is made
                // without the smooth scroll.
                int next = (viewPager.getCurrentItem() + 1) % count;
                viewPager.setCurrentItem(next, next != 0);
                // Only re-posted while the check above passes. Once it fails, the loop stops until
                // something posts the task again.
                handler.postDelayed(this, delayTime);
            }
        }
    };

    private final Runnable buildTask = new Runnable() {
        @Override
        public void run() {
            // Skipped when start() already built the pages before this task ran.
            if (dirty) {
                build();
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        viewPager = new ViewPager(context);
        // A generated id lets the ViewPager save and restore its state.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int padding = dp(8);
        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(padding, padding / 2, padding, padding / 2);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.BOTTOM;
        // Added after the ViewPager, so the bar is drawn over the bottom of the images.
        addView(bottomBar, barParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Weight 1 with width 0 gives the title all the space the number and dots leave over.
        bottomBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        numberView = new TextView(context);
        numberView.setTextColor(Color.WHITE);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bottomBar.addView(numberView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
    }

    public BannerView setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        applyStyle();
        return this;
    }

    public BannerView setBannerStyle(int style) {
        this.bannerStyle = style;
        applyStyle();
        return this;
    }

    /**
     * Milliseconds between two turns.
     */
    public BannerView setDelayTime(int delayTime) {
        // The new delay takes effect from the next post of turnTask. A turn that is already
        // waiting keeps its old delay.
        this.delayTime = delayTime;
        return this;
    }

    public BannerView setBannerTitles(List<String> titles) {
        this.titles = titles == null ? new ArrayList<String>() : titles;
        changed();
        return this;
    }

    public BannerView setImages(List<?> images) {
        this.images = images == null ? new ArrayList<>() : images;
        changed();
        return this;
    }

    public BannerView setImageLoader(BannerImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        changed();
        return this;
    }

    public BannerView setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the pages if anything changed since the last build (showing the first page) and
     * starts turning. Calling it again with unchanged data only restarts the timer.
     */
    public BannerView start() {
        // The posted build is dropped because the build happens here at once.
        handler.removeCallbacks(buildTask);
        if (dirty) {
            build();
        }
        startTurning();
        return this;
    }

    private void startTurning() {
        // Removed first so repeated start() calls never leave two timers running.
        handler.removeCallbacks(turnTask);
        turning = true;
        // Off screen the banner keeps still; onAttachedToWindow sets it going.
        if (pages.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(turnTask, delayTime);
        }
    }

    private void changed() {
        dirty = true;
        // Remove-then-post keeps at most one build waiting, however many setters are called.
        handler.removeCallbacks(buildTask);
        handler.post(buildTask);
    }

    private void build() {
        dirty = false;
        // Old pages are thrown away. The new adapter below replaces the one that showed them.
        pages.clear();
        for (int i = 0; i < images.size(); i++) {
            // Each page's click listener keeps its own index, the position in the images list.
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(index);
                    }
                }
            });
            pages.add(imageView);
            if (imageLoader != null) {
                // With no loader the pages stay empty, and setImageLoader() triggers a rebuild
                // that fills them.
                imageLoader.displayImage(getContext(), images.get(i), imageView);
            }
        }
        buildIndicator();
        viewPager.setAdapter(new BannerPagerAdapter());
        // A rebuild always starts back at the first page, without the smooth scroll.
        viewPager.setCurrentItem(0, false);
        applyStyle();
        // Called by hand because setting page 0 on a new adapter may not fire onPageSelected.
        showPageInfo(0);
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        int size = dp(6);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot size on each side spaces the dots one dot apart. At density 1.5, 6 dp is
            // 9 px, so each margin is 4 px.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
    }

    private void applyStyle() {
        // STYLE_DOTS_TITLE_INSIDE is treated the same as STYLE_DOTS_TITLE in this method.
        boolean hasTitle = bannerStyle == STYLE_NUMBER_TITLE || bannerStyle == STYLE_DOTS_TITLE || bannerStyle == STYLE_DOTS_TITLE_INSIDE;
        boolean hasNumber = bannerStyle == STYLE_NUMBER || bannerStyle == STYLE_NUMBER_TITLE;
        // A single image shows no dots and no "1/1" label.
        boolean hasDots = (bannerStyle == STYLE_DOTS || bannerStyle == STYLE_DOTS_TITLE || bannerStyle == STYLE_DOTS_TITLE_INSIDE) && pages.size() > 1;

        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        numberView.setVisibility(hasNumber && pages.size() > 1 ? View.VISIBLE : View.GONE);
        indicator.setVisibility(hasDots ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(bannerStyle == STYLE_NONE ? View.GONE : View.VISIBLE);
        // The bar is shaded only behind a title, so the picture stays clear under bare dots.
        bottomBar.setBackgroundColor(hasTitle ? Color.argb(0x66, 0, 0, 0) : Color.TRANSPARENT);

        // With a title, the title takes the free width, so the indicator gravity does not apply.
        if (hasTitle) {
            bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        } else if (indicatorGravity == GRAVITY_LEFT) {
            bottomBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if (indicatorGravity == GRAVITY_RIGHT) {
            bottomBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            bottomBar.setGravity(Gravity.CENTER);
        }
    }

    private void showPageInfo(int position) {
        // Titles may be fewer than pages; pages with no title show an empty one.
        if (position < titles.size()) {
            titleView.setText(titles.get(position));
        } else {
            titleView.setText("");
        }
        // The label counts from 1, so position 0 of 3 pages reads "1/3".
        numberView.setText((position + 1) + "/" + pages.size());
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Each dot gets a new drawable: white for the current page, semi-transparent white for
            // the others.
            dot.setColor(i == position ? Color.WHITE : Color.argb(0x88, 0xff, 0xff, 0xff));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * The user's finger holds the banner still; turning resumes when it lifts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only the timer is removed, and turning stays set, so lifting the finger can restart
            // it.
            handler.removeCallbacks(turnTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            if (turning && pages.size() > 1) {
                handler.removeCallbacks(turnTask);
                // After release, the next turn waits a full delay, not what was left of the old
                // one.
                handler.postDelayed(turnTask, delayTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer stopped on detach, but only once start() has set turning.
        if (turning && pages.size() > 1) {
            handler.removeCallbacks(turnTask);
            handler.postDelayed(turnTask, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the timer stops; "turning" is kept so the banner resumes when it is shown again.
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        // The result is cut to a whole pixel, for example 8 dp at density 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Serves the views from pages directly, so a rebuild must set a new adapter to show new pages.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = pages.get(position);
            // A view can have only one parent, and addView throws if the page is still attached,
            // so it is detached first.
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The ImageView stays in pages and is added again when its
            // position comes back.
            container.removeView((View) object);
        }
    }
}
