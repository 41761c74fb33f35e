/*
 * A horizontally scrolling row of InfoTabItem tabs, one for each InfoTabModel in a list.
 * setMenuDataList stores the list, rebuilds the tabs through notifyDataSetChanged and addTab,
 * clears index, and clicks the requested tab. A click reaches onSelect only when its position
 * differs from index. onSelect records the new index, marks that tab selected, tells the listener
 * and schedules a scroll to the tab. index is shared by the click handlers and by draw, which
 * reapplies selection and padding to every tab each time the strip draws.
 */
package com.lansano.fly.widget.main.info;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class InfoTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    /**
     * -1 means no tab is selected; click handlers and draw compare tab positions against it.
     */
    private int index = -1;
    private List<InfoTabModel> infoModelList = null;
    /**
     * This one instance is passed to every tab that addTab adds, so its width sets the width of
     * each tab.
     */
    private LinearLayout.LayoutParams defaultTabLayoutParams;

    private OnInfoTabStripListener listener = null;

    public InfoTabStrip(Context context) {
        this(context, null);
    }

    public InfoTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Lets the tab container stretch to the strip's width when the tabs together are narrower
        // than the strip.
        setFillViewport(true);
        // Clears the will-not-draw flag so the draw override below runs for this view.
        setWillNotDraw(false);

        setOverScrollMode(OVER_SCROLL_NEVER);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A fifth of the screen width, so five tabs fill the screen; for example, 1080 px gives
        // 216 px per tab.
        defaultTabLayoutParams.width = getResources().getDisplayMetrics().widthPixels / 5;
    }

    /**
     * The cast holds because addTab only ever adds InfoTabItem children.
     */
    public void resetPingdding() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            InfoTabItem view = (InfoTabItem) tabsContainer.getChildAt(i);
            view.resetPingdding();
        }
    }

    /**
     * Rebuilds every tab from the current list and leaves index unchanged; a null list leaves the
     * strip empty.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (infoModelList != null) {
            for (int i = 0; i < infoModelList.size(); i++) {
                addTab(i, infoModelList.get(i));
            }
        }
    }

    /**
     * Unlike the one-argument overload, this keeps the current tab width.
     */
    public void setMenuDataList(List<InfoTabModel> infoModelList, int position) {
        this.infoModelList = infoModelList;
        notifyDataSetChanged();
        // The old selection goes with the old tabs, so the click reaches onSelect. A position at
        // or past the child count selects nothing.
        index = -1;
        if (tabsContainer.getChildCount() > position) {
            View view = tabsContainer.getChildAt(position);
            view.performClick();
        }
    }

    public void setMenuDataList(List<InfoTabModel> infoModelList) {
        this.infoModelList = infoModelList;
        // More than five entries keep a fifth of the screen width each, so the strip scrolls. One
        // to five entries share the width evenly; for example, 3 entries on 1080 px get 360 px
        // each. A null or empty list leaves the width unchanged.
        if (infoModelList != null && infoModelList.size() > 5) {
            defaultTabLayoutParams.width = getResources().getDisplayMetrics().widthPixels / 5;
        } else if (infoModelList != null && infoModelList.size() > 0) {
            defaultTabLayoutParams.width = getResources().getDisplayMetrics().widthPixels / infoModelList.size();
        }
        notifyDataSetChanged();
        // As in the overload above, clearing index lets the click on the first tab reach onSelect.
        index = -1;
        if (tabsContainer.getChildCount() > 0) {
            View view = tabsContainer.getChildAt(0);
            view.performClick();
        }
    }

    private void addTab(final int position, InfoTabModel infoModel) {
        InfoTabItem tab = new InfoTabItem(getContext());
        // The handler keeps the position the tab was built with, so the tabs must be rebuilt
        // whenever list order changes. A repeated click on the selected tab does nothing.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != index) {
                    onSelect(position);
                }
            }

        });
        tab.setMenuData(infoModel);
        tabsContainer.addView(tab, position, defaultTabLayoutParams);
    }

    /**
     * Unlike a click, a direct call runs even for the tab already selected. When a listener is
     * set, position must be a valid index into infoModelList.
     */
    public void onSelect(int position) {
        index = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View view = tabsContainer.getChildAt(i);
            if (i == position) {
                view.setSelected(true);
                if (listener != null) {
                    listener.onTabSelect(infoModelList.get(position), position);
                }
            } else {
                view.setSelected(false);
            }
        }
        scrollToPosition(position);
    }

    public List<InfoTabModel> getInfoModelList() {
        return infoModelList;
    }

    /**
     * Waits 200 ms on a Handler tied to the calling thread's looper, then scrolls so that the
     * tab's left edge lines up with the left of the strip.
     */
    private void scrollToPosition(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A shorter list set in the meantime may have no tab at position any more.
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft(), 0);
                }
            }
        },200);
    }

    @Override
    public void draw(Canvas canvas) {
        // After the normal drawing, each tab's selected state is forced to match index and its
        // padding is reset, so the tab shown as selected always follows index.
        super.draw(canvas);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            InfoTabItem tab = (InfoTabItem) tabsContainer.getChildAt(i);
            if (i != index) {
                tab.setSelected(false);
            } else {
                tab.setSelected(true);
            }
            tab.resetPingdding();
        }
    }

    public void setOnInfoTabStripListener(OnInfoTabStripListener listener) {
        this.listener = listener;
    }

    public interface OnInfoTabStripListener {
        void onTabSelect(InfoTabModel infoModel, int position);
    }

}
