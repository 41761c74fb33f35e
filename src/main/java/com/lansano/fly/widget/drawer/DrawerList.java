/*
 * Lays out drawer menu items as a vertical column of full-width rows, rebuilt from a list of
 * DrawerItemModel on each setMenuDataList call. A tap on a row is reported to the single
 * registered listener with that row's model.
 */
package com.lansano.fly.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 侧拉菜单列表：一个菜单项一个 DrawerItemView，竖向排列
 */
public class DrawerList extends LinearLayout {

	private OnDrawerListItemClickListener listener = null;

	public DrawerList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
	}

	/**
	 * Each call replaces the earlier items.
	 */
	public void setMenuDataList(List<DrawerItemModel> list) {
		// Old rows go first, so a null list leaves the column empty rather than keeping the
		// earlier items.
		removeAllViews();
		if (list == null) {
			return;
		}
		for (final DrawerItemModel model : list) {
			DrawerItemView itemView = new DrawerItemView(getContext());
			itemView.setMenuData(model);
			// The listener is looked up when the row is tapped, so one registered after the rows
			// exist still receives the click.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(model);
					}
				}
			});
			// Each row spans the list's width, and its height follows its own content.
			addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnDrawerListItemClickListener(OnDrawerListItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnDrawerListItemClickListener {
		void onItemClick(DrawerItemModel item);
	}
}
