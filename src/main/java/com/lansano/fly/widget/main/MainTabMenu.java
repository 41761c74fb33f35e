/*
 * A horizontal tab bar that builds one equal-width MainTabMenuItem per TabModel and tracks which
 * index is selected. setMenuDataList replaces all children and then selects tab 0 by simulating a
 * click. Each click that changes the selection stores the index, re-marks every item's model
 * through updateView, and only then notifies the listener. A tap on the tab that is already
 * selected does nothing. A listener set after setMenuDataList does not hear about the initial
 * selection of tab 0.
 */
package com.lansano.fly.widget.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class MainTabMenu extends LinearLayout{

    /**
     * -1 matches no child index, so the first click on any tab passes the position != index check.
     */
    private int position = -1;

    private OnMainTabMenuListener listener = null;

    public MainTabMenu(Context context) {
        super(context);
        initView();
    }

    public MainTabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainTabMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainTabMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setMenuDataList(List<TabModel> list){
        // An empty list is rejected as well as null, because getChildAt(0) below needs at least
        // one child.
        if(list == null || list.size() == 0){
            throw new IllegalArgumentException("list can not be null");
        }
        removeAllViews();
        for (int i=0; i < list.size(); i ++){
            final int index = i;
            MainTabMenuItem item = new MainTabMenuItem(getContext());
            item.setMenuData(list.get(i));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position != index) {
                        position = index;
                        updateView();
                        if(listener != null) {
                            listener.onItemClick(index);
                        }
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly, so three tabs each get a third of the
            // width.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            // Replaces the WRAP_CONTENT height passed to the constructor, so each item fills the
            // bar's full height.
            params.height = LayoutParams.MATCH_PARENT;
            addView(item, params);
        }
        // Selects the first tab through the same path as a user tap; the old selection is gone
        // with the old tabs.
        position = -1;
        getChildAt(0).performClick();
    }

    private void updateView(){
        for (int i=0; i < getChildCount(); i ++){
            MainTabMenuItem item = (MainTabMenuItem)getChildAt(i);
            TabModel tabModel = item.getTabModel();
            // This changes the TabModel object the caller passed in, so the caller's list sees the
            // select flags move as well.
            tabModel.setSelect(i==this.position);
            item.setMenuData(tabModel);
        }
    }

    public void setOnMainTabMenuListener(OnMainTabMenuListener listener){
        this.listener = listener;
    }

    public interface OnMainTabMenuListener{
        void onItemClick(int position);
    }
}
