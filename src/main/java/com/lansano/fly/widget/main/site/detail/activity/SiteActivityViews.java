/*
 * Shows a horizontal, scrollable row of SiteActivityItemView cards for a list of ActivityModel
 * entries, always followed by one extra card built from a fresh ActivityModel. setDataList reuses
 * the cards already in the row, adds only the missing ones, sets spacing and data on each shown
 * card and hides the rest. Taps on shown cards are passed to the listener together with the
 * matching model.
 */
package com.lansano.fly.widget.main.site.detail.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lansano.fly.R;
import com.lansano.fly.model.ActivityModel;
import com.garrivan.multiresolution.MultireSolutionManager;

import java.util.ArrayList;
import java.util.List;

public class SiteActivityViews extends HorizontalScrollView {

	private LinearLayout linearLayout = null;
	private int margin = 0;

	public SiteActivityViews(Context context) {
		super(context);
		this.initView();
	}

	public SiteActivityViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public SiteActivityViews(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initView();
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public SiteActivityViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initView();
	}

	private void initView() {
		linearLayout = new LinearLayout(this.getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The row height is the card height dimension plus the menu margin dimension, taken
		// without the MultireSolutionManager scale that the margin below uses.
		params.height = (int) (getResources().getDimension(R.dimen.site_detail_item_activity_height) + getResources()
				.getDimension(R.dimen.menu_left_margin));
		this.addView(linearLayout, params);
		margin = (int) (this.getResources().getDimension(R.dimen.menu_left_margin) * MultireSolutionManager.getScale());
	}

	public void setDataList(final List<ActivityModel> dataList) {
		// A copy is filled so the caller's list is not changed when the trailing entry is
		// appended; null and empty input both leave only that trailing entry.
		final List<ActivityModel> list = new ArrayList<ActivityModel>();
		int count = linearLayout.getChildCount();
		if (dataList != null && dataList.size() != 0) {
			for (ActivityModel data : dataList) {
				list.add(data);
			}
		}
		list.add(new ActivityModel());
		if (count < list.size()) {
			int size = list.size() - count;
			for (int i = 0; i < size; i++) {
				SiteActivityItemView itemView = new SiteActivityItemView(this.getContext());
				linearLayout.addView(itemView);
			}
		}
		count = linearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			SiteActivityItemView itemView = (SiteActivityItemView) linearLayout.getChildAt(i);
			if (i < list.size()) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
				// The first card gets the full margin on its left, later cards get half of it, and
				// the last card also gets the full margin on its right. With only the trailing
				// entry, index 0 takes the first branch and gets no right margin.
				if (i == 0) {
					params.setMargins(margin, 0, 0, 0);
				} else if (i < list.size() - 1) {
					params.setMargins(margin / 2, 0, 0, 0);
				} else {
					params.setMargins(margin / 2, 0, margin, 0);
				}
				itemView.setLayoutParams(params);
				itemView.setData(list.get(i));
				itemView.setVisibility(View.VISIBLE);
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							// The list and index are captured per card, so a tap reports the model
							// from the setDataList call that last configured this card.
							listener.onItemClick(list.get(index));
						}
					}
				});
			} else {
				// Spare cards left from an earlier, longer list stay in the row but are hidden and
				// lose their click handler.
				itemView.setVisibility(View.GONE);
				itemView.setOnClickListener(null);
			}
		}

	}

	private OnSiteActivityViewsListener listener = null;

	public void setOnSiteActivityViewsListener(OnSiteActivityViewsListener listener) {
		this.listener = listener;
	}

	public interface OnSiteActivityViewsListener {

		public void onItemClick(ActivityModel activityModel);
	}
}
