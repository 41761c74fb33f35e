/*
 * A drawer menu row that inflates main_drawer_item into itself, scales it with
 * MultireSolutionManager and shows a label and an icon glyph from a DrawerItemModel. Each
 * constructor calls initView, so the child views are bound before setMenuData fills them.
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
public class DrawerItemView extends LinearLayout {
	private HitTextView hitTextView = null;
	private IconFont iconFont = null;

	public DrawerItemView(Context context) {
		super(context);
		initView();
	}

	public DrawerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DrawerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(21)
	public DrawerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.main_drawer_item, this, true);
		// Scaling runs after inflation, so the new child views are covered.
		MultireSolutionManager.scale(this);
		hitTextView = (HitTextView) findViewById(R.id.hitTextView);
		iconFont = (IconFont) findViewById(R.id.iconFont);
	}

	/**
	 * It is final, so subclasses cannot change how a model maps to the row. A null model is
	 * rejected.
	 */
	public final void setMenuData(DrawerItemModel drawerItemModel) {
		if (drawerItemModel == null) {
			throw new IllegalArgumentException("DrawerItemModel can not be null");
		}
		hitTextView.setText(drawerItemModel.getText());
		// resid must name a string resource, because getString throws Resources.NotFoundException
		// otherwise.
		iconFont.setText(getResources().getString(drawerItemModel.getResid()));
	}

}
