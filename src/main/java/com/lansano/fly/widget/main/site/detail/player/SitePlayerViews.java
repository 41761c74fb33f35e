/*
 * Draws a row of overlapping round user avatars in a custom ViewGroup. setDataList stores the user
 * list, adds CircleImageView children up to maxChildShowed + 1 and requests a new layout. onLayout
 * then positions each child by hand, loads the avatars through the shared ImageLoader and hides
 * any child beyond the data. The stored list is the state both methods share, so onLayout reflects
 * the last list passed in, including null.
 */
package com.lansano.fly.widget.main.site.detail.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lansano.fly.R;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.widget.CircleImageView;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class SitePlayerViews extends ViewGroup {

	private List<UserModel> list = null;
	/**
	 * The side of each square avatar, taken from a dimension resource multiplied by
	 * MultireSolutionManager.getScale().
	 */
	private int childWidth = 0;
	/**
	 * Avatars shown in full; setDataList adds one view more, at index maxChildShowed, for the next
	 * user or the more icon.
	 */
	private int maxChildShowed = 10;
	/**
	 * The running left edge for the next avatar; it is reset at the start of each layout pass with
	 * a non-null list.
	 */
	private int currentWidth = 0;

	public SitePlayerViews(Context context) {
		super(context);
		this.initView();
	}

	public SitePlayerViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public SitePlayerViews(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initView();
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public SitePlayerViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initView();
	}

	private void initView() {
		childWidth = (int) (getResources().getDimension(R.dimen.site_detail_item_player_avatar_size) * MultireSolutionManager
				.getScale());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A null list hides every child. An empty list reaches the else branch, where no index is
		// below list.size(), so all children are hidden there as well.
		if (list == null) {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				this.getChildAt(i).setVisibility(View.GONE);
			}
		} else {
			currentWidth = 0;
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				final CircleImageView childView = (CircleImageView) this.getChildAt(i);
				childView.setVisibility(View.VISIBLE);
				if (i < list.size()) {
					if (i < maxChildShowed) {
						childView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(list.get(i).getAvatar(), childView,
								ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										// A failed load falls back to the default avatar drawable.
										childView.setImageResource(R.drawable.avatar_default);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});
						// Each avatar is childWidth square at the top edge, and the next one
						// starts 80 percent of a width later, so neighbours overlap by a fifth;
						// with childWidth 50 the left edges fall at 0, 40, 80 and so on.
						childView.layout(currentWidth, 0, currentWidth + childWidth, childWidth);
						currentWidth = (int) (currentWidth + childWidth * 0.80);
						childView.setOnClickListener(null);
					} else {
						// The extra child at index maxChildShowed shows a real avatar only when
						// the list holds exactly maxChildShowed + 1 users. With more users it
						// shows the more icon instead, placed at currentWidth.
						if (maxChildShowed == i && i == list.size() - 1) {
							childView.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(list.get(i).getAvatar(), childView,
									ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											childView.setImageResource(R.drawable.avatar_default);
										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
										}
									});
							childView.layout(currentWidth, 0, currentWidth + childWidth, childWidth);
							currentWidth = (int) (currentWidth + childWidth * 0.80);
							childView.setOnClickListener(null);
						} else {
							if (maxChildShowed == i) {
								childView.setVisibility(View.VISIBLE);
								childView.setImageResource(R.drawable.icon_more_img);
								childView.layout(currentWidth, 0, currentWidth + childWidth, childWidth);
								childView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
									}
								});
							} else {
								// Children past maxChildShowed can only exist if they were added
								// outside setDataList, since that method stops at maxChildShowed +
								// 1.
								childView.setVisibility(View.GONE);
							}
						}
					}
				} else {
					childView.setVisibility(View.GONE);
				}
			}
		}
	}

	public void setDataList(List<UserModel> list) {
		this.list = list;
		// Null or empty input hides the current children and adds none.
		if (list == null || list.size() == 0) {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				this.getChildAt(i).setVisibility(View.GONE);
			}
		} else {
			int count = this.getChildCount();
			if (list.size() > count) {
				int size = 0;
				// The new child count is clamped to maxChildShowed + 1. With 25 users and 4 existing
				// children, 7 views are added to reach 11. With 11 already present, none are
				// added.
				if (list.size() > maxChildShowed) {
					size = maxChildShowed + 1 - count;
				} else {
					size = list.size() - count;
				}
				for (int i = 0; i < size; i++) {
					CircleImageView imageView = new CircleImageView(this.getContext());
					imageView.setBorderWidth(0);
					imageView.setBorderColor(Color.TRANSPARENT);
					LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.width = childWidth;
					params.height = childWidth;
					this.addView(imageView, params);
				}
			}
			// requestLayout makes the framework run onLayout, which is where the new list is
			// actually placed and its avatars loaded.
			this.requestLayout();
			this.invalidate();
		}
	}

}
