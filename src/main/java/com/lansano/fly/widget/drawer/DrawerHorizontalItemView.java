/*
 * A drawer menu row that inflates main_drawer_horizontal_item into itself, scales it with
 * MultireSolutionManager and fills an icon glyph and a label from a DrawerItemModel. Every
 * constructor funnels into initView, so the child references exist before setMenuData is called.
 */
package com.lansano.fly.widget.drawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lansano.fly.R;
import com.lansano.fly.widget.HitTextView;
import com.lansano.fly.widget.IconFont;
import com.garrivan.multiresolution.MultireSolutionManager;

/**
 * 侧拉菜单项布局
 */
public class DrawerHorizontalItemView extends LinearLayout {
	private IconFont iconFont = null;
	private HitTextView hitTextView = null;

	public DrawerHorizontalItemView(Context context) {
		super(context);
		initView();
	}

	public DrawerHorizontalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DrawerHorizontalItemView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(21)
	public DrawerHorizontalItemView(Context context, AttributeSet attrs,int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		LayoutInflater
				.from(getContext())
				.inflate(R.layout.main_drawer_horizontal_item, this, true);
		
		// Runs after inflation, so the inflated children are scaled along with this view.
		MultireSolutionManager.scale(this);
		
		iconFont = (IconFont) findViewById(R.id.iconFont);
		hitTextView = (HitTextView) findViewById(R.id.hitTextView);
	}

	public void setMenuData(DrawerItemModel drawerItemModel) {
		// A null model throws instead of leaving the previous icon and label in place.
		if (drawerItemModel == null) {
			throw new IllegalArgumentException("drawerItemModel can not be null");
		}
		// The id goes to the int overload of setText, while DrawerItemView looks up the string
		// itself.
		iconFont.setText(drawerItemModel.getResid());
		hitTextView.setText(drawerItemModel.getText());
	}

}
