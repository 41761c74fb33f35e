/*
 * Draws an on/off switch as a rounded track with a white knob, 50 by 30 dp unless the parent fixes
 * the size. The state changes only through setChecked, which stores it and redraws. A tap just
 * fires the click listener, which reads isCheck and decides whether to call setChecked. setEnabled
 * also fades the whole view.
 */
package com.lansano.fly.widget.sw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 开关按钮。点击不会自己切换状态：由点击监听决定后调用 setChecked。
 */
public class SwitchButton extends View {

	private boolean checked = false;
	private Paint paint = null;
	private RectF rect = new RectF();
	private int onColor = Color.parseColor("#4CD964");
	private int offColor = Color.parseColor("#DDDDDD");

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setClickable(true);
	}

	public boolean isCheck() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// 不可用时半透明
		setAlpha(enabled ? 1f : 0.4f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The dp values become pixels at the screen density: at density 3, 50 by 30 dp is 150 by
		// 90 px. resolveSize keeps them unless the spec is EXACTLY, or AT_MOST and smaller.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Half the height makes both track ends semicircles. With a height of 90 px the radius is
		// 45.
		float radius = height / 2f;
		// 轨道
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(checked ? onColor : offColor);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块：开在右，关在左
		float inset = height / 15f;
		float cx = checked ? width - radius : radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, radius - inset, paint);
	}
}
