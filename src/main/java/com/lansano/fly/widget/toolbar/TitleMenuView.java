/*
 * Draws a row or column of equal-size text tabs, taken from one string split on "|", over a
 * rounded outlined background, and fills the selected tab with a second rounded drawable.
 * onMeasure sizes each cell from the widest and tallest label plus padding and fills bounds and
 * textBounds, which onDraw and onTouchEvent then read, so drawing depends on a measure pass having
 * run for the current menus. A touch that stays inside the touch slop from down to up selects the
 * cell under the down position. The listener can veto the tap in onFilterClick and hears accepted
 * changes in onItemClick. Setters that change size call requestLayout, while the others only
 * invalidate.
 */
package com.lansano.fly.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lansano.fly.R;

public class TitleMenuView extends View {

	/**
	 * initView picks a constant by its position in values(), so an attribute of 0 gives horizontal
	 * and 1 gives vertical.
	 */
	public enum Orientation {
		horizontal(0),vertical(1);
		int value;
		Orientation(int value){
			this.value = value;
		}
	}
	
	private Orientation orientation;
	private Paint paint;
	private String[] menus = null;
	/**
	 * bounds holds each cell's rectangle in view coordinates and textBounds each label's measured
	 * text rectangle; both are rebuilt in onMeasure and reused by onDraw.
	 */
	private Rect[] bounds;
	private Rect[] textBounds;
	/**
	 * startX and startY record the down position, which is used both for the slop check and for
	 * choosing the tapped cell.
	 */
	private float startX,startY,currentX,currentY;
	private int radius,textSize,paddingTopBottom,paddingLeftRight,defaultColor,selectedColor,itemWidth,itemHeight,strokeColor;
	/**
	 * normalDrawble, with a stroke, is the view's whole background; selectedDrawble, without one,
	 * is drawn only behind the current cell.
	 */
	private BackgroundDrawable normalDrawble = null;
	private BackgroundDrawable selectedDrawble = null;
	private int strokeWidth = 0;
	private int currentIndex = 0;
	private boolean inTapRegion;
	private int touchSlop;
	private TabListener listener;
	
	public TitleMenuView(Context context) {
		super(context);
		initView(context,null);
	}
	public TitleMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}
	public TitleMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,attrs);
	}

	/**
	 * Attribute defaults are a 5dp radius, 15sp text, red default colour and white selected
	 * colour, while padding and stroke width are fixed in dp and not read from attributes.
	 */
	private void initView(Context context,AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TitleMenuView);
		//初始化属性
		orientation = Orientation.values()[a.getInt(R.styleable.TitleMenuView_titleMenuOrientation, 0)];
		radius = a.getDimensionPixelSize(R.styleable.TitleMenuView_titleMenuRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
		textSize = a.getDimensionPixelSize(R.styleable.TitleMenuView_titleMenuTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
		paddingTopBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		paddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		defaultColor = a.getColor(R.styleable.TitleMenuView_titleMenuDefaultColor,Color.parseColor("#d10b16"));
		selectedColor = a.getColor(R.styleable.TitleMenuView_titleMenuSelectedColor, Color.parseColor("#ffffff"));
		// The stroke colour falls back to the selected colour, so the outline and dividers match
		// the selected fill unless set.
		strokeColor = a.getColor(R.styleable.TitleMenuView_titleMenuStrokeColor, selectedColor);
		// split takes a regex and a bare "|" would split between every character, hence the
		// escape; "A|B|C" gives three tabs.
		String menus = a.getString(R.styleable.TitleMenuView_titleMenus);
		if(menus!=null)
			this.menus = menus.split("\\|");
		a.recycle();

		//初始化画笔
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.getResources().getDisplayMetrics());
		// setStrokeWidth and setStrokeColor each rebuild the drawable's path from its stored
		// bounds, which are still zero until the view sizes its background.
		normalDrawble = new BackgroundDrawable(radius,true,defaultColor);
		normalDrawble.setStrokeWidth(strokeWidth);
		normalDrawble.setStrokeColor(strokeColor);
		this.setBackgroundDrawable(normalDrawble);
		selectedDrawble = new BackgroundDrawable(radius,false,selectedColor);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(defaultColor);
		// The slop is stored squared so onTouchEvent can compare squared distances without a
		// square root.
		touchSlop = ViewConfiguration.getTouchSlop()*ViewConfiguration.getTouchSlop();
		inTapRegion = false;
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int height = 0;
		// With no menus the view takes the spec size, or 0 when unspecified.
		if (menus!=null && menus.length>0){
			//计算文字边界矩形
			if (bounds==null || bounds.length!=menus.length){
				bounds = new Rect[menus.length];
			}
			if (textBounds==null || textBounds.length!=menus.length){
				textBounds = new Rect[menus.length];
			}
			// The sizes are reset so that shorter labels can shrink the cells; each cell becomes
			// the largest label plus padding on both sides, e.g. labels 60px and 80px wide with
			// 30px padding give itemWidth 80+60=140.
			itemWidth = 0;
			itemHeight = 0;
			for (int i = 0; i < menus.length; i++) {
				String str = menus[i];
				if(str!=null){
					if (textBounds[i]==null){
						textBounds[i] = new Rect();
					}
					paint.getTextBounds(str, 0, str.length(), textBounds[i]);
					if(itemWidth < textBounds[i].width()+paddingLeftRight*2)
						itemWidth = textBounds[i].width()+paddingLeftRight*2;
					if(itemHeight < textBounds[i].height()+paddingTopBottom*2)
						itemHeight = textBounds[i].height()+paddingTopBottom*2;
				}
			}
            // AT_MOST along the tab axis shrinks cells evenly when they do not fit: three 140px
            // cells against a 360px limit give width 360 and itemWidth 120. EXACTLY keeps the
            // measured cells, so any extra space after the last cell stays empty.
            switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
            	if(orientation == Orientation.horizontal){
            		width = itemWidth*menus.length;
            	} else {
            		width = itemWidth;
            	}
				break;
            case MeasureSpec.AT_MOST:
            	if(orientation == Orientation.horizontal){
            		if (widthSize >= itemWidth*menus.length) {
	            		width = itemWidth*menus.length;
					} else {
	            		width = widthSize;
	            		itemWidth = width / menus.length;
					}
            	} else {
	            	if (widthSize <= itemWidth) {
						width = widthSize;
					} else {
						width = itemWidth;
					}
            	}
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            }
            switch (heightMode) {
	            case MeasureSpec.UNSPECIFIED:
	            	if(orientation == Orientation.vertical){
	            		height = itemHeight*menus.length;
	            	} else {
	            		height = itemHeight;
	            	}
					break;
	            case MeasureSpec.AT_MOST:
	            	if(orientation == Orientation.vertical){
	            		if (heightSize >= itemHeight*menus.length) {
		            		height = itemHeight*menus.length;
						} else {
		            		height = heightSize;
		            		itemHeight = height / menus.length;
						}
	            	} else {
		            	if (heightSize <= itemHeight) {
	            			height = heightSize;
						} else {
							height = itemHeight;
						}
	            	}
	                break;
	            case MeasureSpec.EXACTLY:
	                height = heightSize;
	                break;
            }
			//计算按钮及间隔边界
			for (int i = 0; i < menus.length; i++) {
				if(bounds[i] == null){
					bounds[i] =new Rect();
				}
				if(orientation == Orientation.horizontal){
					bounds[i].left = itemWidth*i;
					bounds[i].top = 0;
				} else {
					bounds[i].left = 0;
					bounds[i].top = itemHeight*i;
				}
				bounds[i].right = bounds[i].left+itemWidth;
				bounds[i].bottom = bounds[i].top+itemHeight;
			}
		}  else {
            if(widthMode == MeasureSpec.UNSPECIFIED){
            	width = 0;
            } else {
            	width = widthSize;
            }
            if(heightMode == MeasureSpec.UNSPECIFIED){
            	height = 0;
            } else {
            	height = heightSize;
            }
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer-index bits so the switch sees the bare action.
		int action = event.getAction()&MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Each down starts a new tap candidate; a later move past the slop cancels it.
			inTapRegion = true;
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			currentY = event.getY();
			int differenceX = (int) (currentX - startX);
			int differenceY = (int) (currentY - startY);
			// The squared distance is compared with the squared slop: with a slop of 8, a move of
			// (6,6) gives 72 > 64, so the tap is cancelled.
			int distance = (differenceX * differenceX) + (differenceY * differenceY);
			if (distance > touchSlop) {
				inTapRegion = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The cell is chosen from the down position, not the up position: startX 250 with
			// itemWidth 120 gives index 2.
			if (inTapRegion){
				int newIndex = 0;
				if(orientation == Orientation.horizontal){
					newIndex = (int) (startX/itemWidth);
				} else {
					newIndex = (int) (startY/itemHeight);
				}
				// A tap on space past the last cell, as with an exact size, picks no cell.
				if (menus == null || newIndex >= menus.length) {
					break;
				}
				// With no listener every tap is accepted. A veto returns false, and a tap on the
				// current cell returns without notifying.
				if(listener==null || listener.onFilterClick(newIndex)){
					if(currentIndex == newIndex){
						return true;
					}
					currentIndex = newIndex;
					invalidate();
					if(listener!=null){
						listener.onItemClick(currentIndex);
					}
				} else {
					return false;
				}
			}
			break;
		}
		// Returning true for the down event keeps this view receiving the move and up events of
		// the gesture.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (menus!=null && menus.length>0){
			for (int i = 0; i < menus.length; i++) {
				// Dividers are drawn only between cells; a horizontal divider spans the full view
				// height.
				if (i < menus.length-1) {
					paint.setColor(strokeColor);
					if(orientation == Orientation.horizontal){
						canvas.drawLine(bounds[i].right, 0, bounds[i].right, getHeight(), paint);
					} else {
						canvas.drawLine(bounds[i].left, itemHeight*(i+1), bounds[i].right, itemHeight*(i+1), paint);
					}
				}
				// Only the outer corners of the first or last cell are rounded, so the fill
				// follows the background outline. With a single item, only the i == 0 branch
				// applies, so only its leading corners are rounded.
				if (i == currentIndex && selectedDrawble != null) {//画选中背景
					int topLeftRadius = 0,topRightRadius = 0,bottomLeftRadius = 0,bottomRightRadius = 0;
					if(orientation == Orientation.horizontal){
						if(i == 0){
							topLeftRadius = radius;
							bottomLeftRadius = radius;
						}else if(i == menus.length - 1){
							topRightRadius = radius;
							bottomRightRadius = radius;
						}
					} else{
						if(i == 0){
							topLeftRadius = radius;
							topRightRadius = radius;
						}else if(i == menus.length - 1){
							bottomLeftRadius = radius;
							bottomRightRadius = radius;
						}
					}
					// The four-radius setRadius only stores the radii; the setBounds call that
					// follows rebuilds the path with them, so this order matters.
					selectedDrawble.setRadius(topLeftRadius,topRightRadius,bottomLeftRadius,bottomRightRadius);//绘制圆角
					selectedDrawble.setBounds(bounds[i]);
					selectedDrawble.draw(canvas);
					//绘制文字
					paint.setColor(defaultColor);
				}else{//绘制文字
					paint.setColor(selectedColor);
				}
				// x centres the label horizontally in its cell. The baseline sits half the text
				// height below the cell's middle, raised by the stroke width; with itemHeight 60
				// and text height 30, it is at 45 before that shift.
				canvas.drawText(menus[i], bounds[i].left+(itemWidth - textBounds[i].width())/2, bounds[i].top-strokeWidth + (itemHeight + textBounds[i].height())/2 , paint);
			}
		}
	}
	
	public void setOnTabListener(TabListener listener) {
		this.listener = listener;
	}
	
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		requestLayout();
		invalidate();
	}
	
	public String[] getMenus() {
		return menus;
	}
	
	/**
	 * Replacing the menus resets the selection to 0 and reports onItemClick(0), even when 0 was
	 * already selected.
	 */
	public void setMenus(String[] menus) {
		this.menus = menus;
		requestLayout();
		invalidate();
		currentIndex = 0;
		if(listener!=null){
			listener.onItemClick(currentIndex);
		}
	}

	public int getRadius() {
		return radius;
	}
	
	/**
	 * The new radius is read by onDraw for the selected cell's outer corners on the next draw.
	 */
	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}
	
	public int getTextSize() {
		return textSize;
	}
	
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}
	
	public int getPaddingTopBottom() {
		return paddingTopBottom;
	}
	
	public void setPaddingTopBottom(int paddingTopBottom) {
		this.paddingTopBottom = paddingTopBottom;
		requestLayout();
		invalidate();
	}
	
	public int getPaddingLeftRight() {
		return paddingLeftRight;
	}
	
	public void setPaddingLeftRight(int paddingLeftRight) {
		this.paddingLeftRight = paddingLeftRight;
		requestLayout();
		invalidate();
	}
	
	public int getSelectedColor() {
		return selectedColor;
	}
	
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
		invalidate();
	}
	
	public int getStrokeColor() {
		return strokeColor;
	}
	
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Unlike a tap, this does not call the listener.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		invalidate();
	}

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
		invalidate();
	}
	
	/**
	 * onFilterClick runs first with the tapped index and can reject it by returning false;
	 * onItemClick follows only when the selection actually changes.
	 */
	public interface TabListener{
		public boolean onFilterClick(int index);
		public void onItemClick(int index);
	}
	
	/**
	 * Paints a rounded rectangle with a separate radius per corner, filling it and then stroking
	 * it. The path is rebuilt in setBounds, so the geometry setters call setBounds again with the
	 * stored edges.
	 */
	public class BackgroundDrawable extends Drawable{
		private int topLeftRadius = 0;
		private int topRightRadius = 0;
		private int bottomLeftRadius = 0;
		private int bottomRightRadius = 0;
		/**
		 * These keep the bounds before the stroke inset, so the setters can rebuild the path from
		 * the original edges.
		 */
		private int left,top,right,bottom;
		private Paint paint;
		private Path path;
		private int strokeWidth = 0;
		private boolean hasStroke;
		private int backgroundColor;
		private int strokeColor;
		
		public BackgroundDrawable(int radius,boolean hasStroke,int backgroundColor) {
			topLeftRadius = bottomRightRadius = bottomLeftRadius = topRightRadius = radius;
			this.hasStroke = hasStroke;
			this.backgroundColor = backgroundColor;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		
		@Override
		public int getOpacity() {
			// TRANSLUCENT because the rounded corners leave pixels outside the path undrawn.
			return PixelFormat.TRANSLUCENT;
		}
		
		@Override
		public void setAlpha(int alpha) {
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
		}
		
		@Override
		public void draw(Canvas canvas) {
			// A background colour of 0 skips the fill, and the stroke is drawn only when its width
			// is positive, so a drawable never given a stroke width only fills.
			if(backgroundColor!=0){
				paint.setColor(backgroundColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
			}
			if(strokeWidth > 0){
				paint.setColor(strokeColor);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.MITER);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawPath(path, paint);
			}
		}
		
		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			super.setBounds(left, top, right, bottom);
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			// The inset of half the stroke width keeps a stroke centred on the path inside the
			// bounds: a 4px stroke moves each edge in by 2. Only the parameters shift; the fields
			// keep the edges.
			if(hasStroke){
				left += strokeWidth/2;
				top += strokeWidth/2;
				right -= strokeWidth/2;
				bottom -= strokeWidth/2;
			}
			// The path starts just after the top-left corner and runs clockwise; each arc uses a
			// box twice its radius, and a radius of 0 gives a square corner.
			path = new Path();
			//路径开始位置（左上，右）
			path.moveTo(topLeftRadius+left, top);
			//上边
			path.lineTo(right-topRightRadius,top);
			//右上角
			path.arcTo(new RectF(right-topRightRadius*2, top, right, top+topRightRadius*2),-90,90);
			//右边
			path.lineTo(right,bottom-bottomRightRadius);
			//右下角
			path.arcTo(new RectF(right-bottomRightRadius*2, bottom-bottomRightRadius*2, right, bottom),0,90);
			//下边
			path.lineTo(bottomLeftRadius+left, bottom);
			//左下角
			path.arcTo(new RectF(left, bottom-bottomLeftRadius*2,bottomLeftRadius*2+left, bottom),90,90);
			//左边
			path.lineTo(left,topLeftRadius+top);
			//左上角
			path.arcTo(new RectF(left,top,topLeftRadius*2+left,topLeftRadius*2+top),180,90);
			path.close();
		}
		
		/**
		 * Unlike the four-radius form, this rebuilds the path immediately.
		 */
		public void setRadius(int radius) {
			topLeftRadius = bottomRightRadius = bottomLeftRadius = topRightRadius = radius;
			setBounds(left, top, right, bottom);
		}
		
		public void setRadius(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {
			this.topLeftRadius = topLeftRadius;
			this.topRightRadius = topRightRadius;
			this.bottomLeftRadius = bottomLeftRadius;
			this.bottomRightRadius = bottomRightRadius;
		}

		@SuppressWarnings("unused")
		public void setHasStroke(boolean hasStroke) {
			this.hasStroke = hasStroke;
			setBounds(left, top, right, bottom);
		}
		
		public void setStrokeWidth(int strokeWidth) {
			this.strokeWidth = strokeWidth;
			setBounds(left, top, right, bottom);
		}
		
		public void setStrokeColor(int strokeColor) {
			this.strokeColor = strokeColor;
			setBounds(left, top, right, bottom);
		}
		
		public void setBgColor(int bgColor) {
			this.backgroundColor = bgColor;
			setBounds(left, top, right, bottom);
		}
	}
}
