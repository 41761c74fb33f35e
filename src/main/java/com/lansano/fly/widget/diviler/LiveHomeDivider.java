/*
 * Decorates a list whose adapter positions 2 through roomSize+1 form a two-column room block, with
 * single-row live items further down. getItemOffsets reserves the gaps and onDraw paints into the
 * same gaps, so both must use identical position tests. Room cells get white side gaps, and later
 * rows get a thin top line in the divider color.
 */
package com.lansano.fly.widget.diviler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansano.fly.R;

/**
 * 分隔线
 *
 */
public class LiveHomeDivider extends RecyclerView.ItemDecoration {
	private Paint roomPaint = null;
	private Paint zhiboPaint = null;
	private int roomDividerWidth = 0;
	private int zhiboDividerWidth = 0;
	
	private int roomSize = 0;
	private int zhiboSize = 0;

	public LiveHomeDivider(Context context,int roomSize,int zhiboSize) {
		this.roomSize = roomSize;
		this.zhiboSize = zhiboSize;
		roomPaint = new Paint();
		roomPaint.setColor(Color.WHITE);
		zhiboPaint = new Paint();
		zhiboPaint.setColor(context.getResources().getColor(R.color.diviler_line_color));
		// Both widths are raw pixels and are not scaled for screen density.
		roomDividerWidth = 5;
		zhiboDividerWidth = 2;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int position = parent.getChildAdapterPosition(view);
		if(roomSize>0){
			// With roomSize 4, positions 2 to 5 are rooms. Even positions are the left column and
			// get a right gap, and odd ones get a left gap, so a pair is split by 10 px.
			if(position>1 && ((position-2)<roomSize)){
				if (position % 2 == 0) {
					outRect.right = roomDividerWidth;
				} else {
					outRect.left = roomDividerWidth;
				}
			}else if((position-3-roomSize) > 0 && zhiboSize>0){
				outRect.top = zhiboDividerWidth;
			}
		}else{
			// Without rooms, every row from position 3 gets the top line.
			if(zhiboSize>0 && (position > 2)){
				outRect.top = zhiboDividerWidth;
			}
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent,RecyclerView.State state) {
		if(roomSize == 0 && zhiboSize == 0){
			return;
		}
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = parent.getChildAt(i);
			// A view without an adapter position yields -1, which fails every test below, so
			// nothing is drawn for it.
			int position = parent.getChildAdapterPosition(view);
			if(roomSize>0){
				if(position>1 && (position-2)<roomSize){
					if (position % 2 == 0) {
						// Fills the right-side gap that getItemOffsets reserved for a left-column
						// room.
						c.drawRect(view.getRight(), view.getTop(),view.getRight() + roomDividerWidth, view.getBottom(), roomPaint);
					} else {
						c.drawRect(view.getLeft() - roomDividerWidth, view.getTop(),view.getLeft(), view.getBottom(), roomPaint);
					}
				}else if((position - 3 - roomSize) > 0 && zhiboSize>0){
					// Paints into the top offset, just above the view's own top edge.
					c.drawRect(view.getLeft(), view.getTop() - zhiboDividerWidth,view.getRight(), view.getTop(), zhiboPaint);
				}
			}else{
				if(zhiboSize>0 && position > 2){
					c.drawRect(view.getLeft(), view.getTop() - zhiboDividerWidth,view.getRight(), view.getTop(), zhiboPaint);
				}
			}
		}
	}
}
