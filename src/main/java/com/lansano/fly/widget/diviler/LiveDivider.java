package com.lansano.fly.widget.diviler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansano.fly.R;

/**
 * 列表分隔线：一行与下一行之间一条细线，第一行上方没有线
 */
public class LiveDivider extends RecyclerView.ItemDecoration {
	private Paint paint = null;
	private int dividerHeight = 0;

	public LiveDivider(Context context) {
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.diviler_line_color));
		dividerHeight = 2;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (parent.getChildAdapterPosition(view) > 0) {
			outRect.top = dividerHeight;
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(view) > 0) {
				c.drawRect(view.getLeft(), view.getTop() - dividerHeight, view.getRight(), view.getTop(), paint);
			}
		}
	}
}
