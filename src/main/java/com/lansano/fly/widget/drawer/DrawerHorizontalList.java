/*
 * Lays out drawer menu items as one horizontal row of equal-width cells, rebuilt from a list of
 * DrawerItemModel on each setMenuDataList call. A tap on a cell is reported to the single
 * registered listener along with that cell's model.
 */
package com.lansano.fly.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 侧拉菜单横向列表：一个菜单项一个 DrawerHorizontalItemView，等宽横排
 */
public class DrawerHorizontalList extends LinearLayout {

	private OnDrawerHorizontalListListener listener = null;

	public DrawerHorizontalList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(HORIZONTAL);
	}

	/**
	 * Each call replaces the earlier items.
	 */
	public void setMenuDataList(List<DrawerItemModel> list) {
		// Old cells are removed before the null check, so passing null leaves the row empty
		// instead of keeping the last items.
		removeAllViews();
		if (list == null) {
			return;
		}
		for (final DrawerItemModel model : list) {
			DrawerHorizontalItemView itemView = new DrawerHorizontalItemView(getContext());
			itemView.setMenuData(model);
			// The listener field is read at tap time, so a listener set after the items are built
			// still gets the taps, and with none set a tap does nothing.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(model);
					}
				}
			});
			// Zero width with weight 1 splits the row's width evenly among the cells. With four
			// items, each gets a quarter of the row whatever its content.
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			addView(itemView, params);
		}
	}

	public void setOnDrawerHorizontalListListener(OnDrawerHorizontalListListener listener) {
		this.listener = listener;
	}

	public interface OnDrawerHorizontalListListener {
		void onItemClick(DrawerItemModel item);
	}
}
