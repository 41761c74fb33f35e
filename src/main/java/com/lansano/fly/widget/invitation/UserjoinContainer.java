/*
 * Shows a horizontal row of round avatars, one per user in the list, and reuses child views
 * between calls. The avatar size and gap are read from dimension resources and scaled by
 * MultireSolutionManager once, at construction, so setUserList depends on both already being set.
 * Each call grows the row to fit the list but never removes children. Surplus children are hidden,
 * so a shorter later list keeps its extra views as GONE.
 */
package com.lansano.fly.widget.invitation;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lansano.fly.R;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.widget.CircleImageView;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class UserjoinContainer extends LinearLayout {
	private int width = 0;
	private int margin = 0;

	public UserjoinContainer(Context context) {
		super(context);
		initView();
	}

	public UserjoinContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserjoinContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public UserjoinContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		this.setOrientation(HORIZONTAL);
		// Avatars are square, so this one value sets both the width and the height of each child.
		width = (int) (getResources().getDimension(R.dimen.avatar_height_small) * MultireSolutionManager.getScale());
		margin = (int) (getResources().getDimension(R.dimen.margin) * MultireSolutionManager.getScale());
	}

	public void setUserList(List<UserModel> list) {
		// A null or empty list hides the whole row, and the avatars already in it are left as they
		// were.
		if (list == null || list.size() == 0) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		int childNumber = getChildCount();
		int size = list.size();
		// Only the missing views are created. For example, 5 users and 3 existing children adds 2.
		// With 2 users and 3 children none are added, and the third child is hidden in the loop
		// below.
		if (size > childNumber) {
			int count = list.size() - childNumber;
			for (int i = 0; i < count; i++) {
				CircleImageView imageView = new CircleImageView(getContext());
				imageView.setBorderColor(Color.TRANSPARENT);
				imageView.setBorderWidth(0);
				addView(imageView);
			}
		}
		childNumber = getChildCount();
		size = childNumber;
		for (int i = 0; i < size; i++) {
			final CircleImageView imageView = (CircleImageView) getChildAt(i);
			if (i < list.size()) {
				imageView.setVisibility(View.VISIBLE);
				// The cast works because LinearLayout gives children added without params its own
				// LinearLayout.LayoutParams.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				params.width = width;
				params.height = width;

				// The first avatar gets no left margin, so gaps appear between avatars but not
				// before the first one.
				if (i == 0) {
					params.setMargins(0, 0, 0, 0);
				} else {
					params.setMargins(margin, 0, 0, 0);
				}
				imageView.setLayoutParams(params);

				ImageLoader.getInstance().displayImage(list.get(i).getAvatar(), imageView,
						ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							// On a failed load the placeholder drawable replaces whatever the
							// loader left in the view.
							imageView.setImageResource(R.drawable.info_default_img);
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {

						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
				});
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}
}
