/*
 * Shows a comma-separated set of image URLs as a horizontal, scrollable row of square thumbnails.
 * initView builds one horizontal LinearLayout inside the scroll view and sizes the thumbnails and
 * margins from dimension resources multiplied by MultireSolutionManager.getScale(). setUrls then
 * grows that row as needed, shows one ImageView per URL, loads each one through the shared
 * ImageLoader and hides the rest. Image views are reused across calls and are never removed, and
 * clicks go to the listener set with setOnSiteImgListViewListener.
 */
package com.lansano.fly.widget.main.site.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansano.fly.R;
import com.lansano.fly.application.ImageLoaderConfig;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SiteImgListView extends HorizontalScrollView {

	private String urls = null;
	private int width = 0;
	private int margin = 0;
	private LinearLayout linearLayout = null;

	public SiteImgListView(Context context) {
		super(context);
		this.initView();
	}

	public SiteImgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public SiteImgListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initView();
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public SiteImgListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initView();
	}

	private void initView() {
		width = (int) (this.getResources().getDimension(R.dimen.site_detail_imgs_width) * MultireSolutionManager
				.getScale());
		margin = (int) (this.getResources().getDimension(R.dimen.site_detail_imgs_margin) * MultireSolutionManager
				.getScale());
		linearLayout = new LinearLayout(this.getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(0, margin, 0, margin);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.width = LayoutParams.FILL_PARENT;
		// The height leaves room for the square thumbnail plus the top and bottom padding set
		// above; with width 100 and margin 10 the row is 120 pixels tall.
		params.height = width + margin * 2;
		this.addView(linearLayout, params);
	}

	public void setUrls(String urls) {
		if (this.urls == null || this.urls.trim().equals("") || !this.urls.equals(urls)) {
			final ArrayList<String> list = new ArrayList<String>();
			// Null or blank input gives an empty list, so every existing child is hidden below.
			// Entries are split on commas as they are, without trimming each part.
			if (urls != null && !urls.trim().equals("")) {
				String[] arr = urls.split(",");
				for (int i = 0; i < arr.length; i++) {
					list.add(arr[i]);
				}
			}
			int size = 0;
			int count = linearLayout.getChildCount();
			// Only missing views are added; with 3 URLs and 5 existing children nothing is created
			// here, and the last 2 children are hidden in the loop below.
			if (list.size() > count) {
				size = list.size() - count;
				for (int i = 0; i < size; i++) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.width = this.width;
					params.height = this.width;
					ImageView imageView = new ImageView(this.getContext());
					imageView.setImageResource(R.drawable.info_default_img);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					linearLayout.addView(imageView, params);
				}
			}
			count = linearLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				final int index = i;
				ImageView imageView = (ImageView) linearLayout.getChildAt(i);
				if (i < list.size()) {
					imageView.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					// Every image gets a left margin, and the last visible one also gets a right
					// margin, so the row ends with the same gap it starts with.
					if (i == list.size() - 1) {
						params.setMargins(margin, 0, margin, 0);
					} else {
						params.setMargins(margin, 0, 0, 0);
					}
					imageView.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(list.get(i), imageView,
							ImageLoaderConfig.getDefaultDisplayImageOptions());
					// The listener receives the position and the list built in this call, so each
					// click reports the URLs from the most recent setUrls.
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onImgClick(index, list);
							}
						}
					});
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	private OnSiteImgListViewListener listener = null;

	public void setOnSiteImgListViewListener(OnSiteImgListViewListener listener) {
		this.listener = listener;
	}

	public interface OnSiteImgListViewListener {

		public void onImgClick(int index, ArrayList<String> list);
	}

}
