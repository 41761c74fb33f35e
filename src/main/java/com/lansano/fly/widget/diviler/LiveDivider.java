/*
 * Gives every row after the first a gap of 2 and row 0 none.
 */
package com.lansano.fly.widget.diviler;

import android.content.Context;

/**
 * 列表分隔线：一行与下一行之间一条细线，第一行上方没有线
 */
public class LiveDivider extends TopDivider {

	public LiveDivider(Context context) {
		super(context);
	}

	@Override
	int getTopDivider(int position) {
		return position > 0 ? 2 : 0;
	}
}
