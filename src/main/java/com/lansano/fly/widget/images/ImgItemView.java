/*
 * Shows one image through the shared ImageLoader and has a delete button that passes the tile's
 * stored file path to a registered listener. Each constructor inflates the same layout into the
 * frame and caches its child views, so they exist before any other method runs. Only loading by
 * file path records a path, and a delete tap does nothing until a path and a listener are both
 * set.
 */
package com.lansano.fly.widget.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansano.fly.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImgItemView extends FrameLayout {
	private ImageView img = null;
	private View btn_del = null;
	private String imgPath = null;
	private ImgItemListener listener;

	public ImgItemView(Context context) {
		super(context);
		init(context);
	}

	public ImgItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImgItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.site_add_img_item_view, this, true);
		img = (ImageView) findViewById(R.id.img);
		btn_del = findViewById(R.id.btn_del);
		btn_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tile only ever filled by resource id has no path to report, and without a
				// listener there is nobody to tell, so the tap is dropped.
				if (listener != null && imgPath != null) {
					listener.onDel(imgPath);
				}
			}
		});
	}

	/**
	 * 是否显示删除按钮
	 * 
	 * @param isShow
	 *            false的时候显示占位
	 */
	public void isShowDelBtn(boolean isShow) {
		if (isShow) {
			btn_del.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space, which is the placeholder the
			// Javadoc mentions.
			btn_del.setVisibility(View.INVISIBLE);
		}
	}

	public void loadImg(String imgPath) {
		this.imgPath = imgPath;
		ImageLoader.getInstance().displayImage("file:///" + imgPath, img);
	}

	public void loadImg(int resid) {
		// Unlike the file-path overload, this leaves imgPath as it was, so a delete tap can still
		// report an earlier path.
		ImageLoader.getInstance().displayImage("drawable://" + resid, img);
	}

	public void setOnImgItemListener(ImgItemListener listener) {
		this.listener = listener;
	}

	public interface ImgItemListener {
		void onDel(String imgPath);
	}
}
