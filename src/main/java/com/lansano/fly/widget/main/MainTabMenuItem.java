/*
 * A single tab cell that inflates its item layout into itself, scales it, and keeps the icon and
 * label views. setMenuData copies a TabModel's icon, text and selected flag onto those views.
 * getTabModel returns null until setMenuData has been called, and MainTabMenu depends on reading
 * the model back in updateView.
 */
package com.lansano.fly.widget.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.widget.IconFont;
import com.garrivan.multiresolution.MultireSolutionManager;

public class MainTabMenuItem extends LinearLayout{

    private TabModel tabModel = null;

    private IconFont iconFont = null;
    private TextView hitTextView = null;

    public MainTabMenuItem(Context context) {
        super(context);
        initView();
    }

    public MainTabMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainTabMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainTabMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.activity_main_tab_item, this, true);
        MultireSolutionManager.scale(MainTabMenuItem.this);
        iconFont = (IconFont) findViewById(R.id.iconFont);
        hitTextView = (TextView) findViewById(R.id.hitTextView);
    }

    public void setMenuData(TabModel tabModel){
        if(tabModel == null){
            throw new IllegalArgumentException("tabModel can not be null");
        } else {
            // The reference is kept rather than copied, so MainTabMenu can change the same model
            // and pass it back in.
            this.tabModel = tabModel;
            iconFont.setText(tabModel.getResid());
            // The selected state is set on both the icon and the label, so each can draw its own
            // selected look.
            iconFont.setSelected(tabModel.isSelect());
            hitTextView.setText(tabModel.getText());
            hitTextView.setSelected(tabModel.isSelect());
        }
    }

    public TabModel getTabModel(){
        return this.tabModel;
    }
}
