/*
 * Inflates one activity card that holds a date, a time range and a state label, and fills it from
 * an ActivityModel in setData. A model whose getID() is null is drawn as a prompt card with fixed
 * text instead of as a real activity.
 */
package com.lansano.fly.widget.main.site.detail.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.model.ActivityModel;
import com.garrivan.multiresolution.MultireSolutionManager;

public class SiteActivityItemView extends LinearLayout {

	private TextView act_date = null;
	private TextView act_time = null;
	private TextView act_state = null;

	public SiteActivityItemView(Context context) {
		super(context);
		this.initView();
	}

	public SiteActivityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public SiteActivityItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initView();
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public SiteActivityItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		inflater.inflate(R.layout.site_detail_adapter_activity_item, this, true);
		// This is called after inflate, so the inflated children already exist when
		// MultireSolutionManager.scale receives this view.
		MultireSolutionManager.scale(this);
		act_date = (TextView) this.findViewById(R.id.act_date);
		act_time = (TextView) this.findViewById(R.id.act_time);
		act_state = (TextView) this.findViewById(R.id.act_state);
	}

	public void setData(ActivityModel activityModel) {
		// A null ID selects the prompt card: the time line is hidden, and the state label uses the
		// yellow marker color instead of red.
		if (activityModel.getID() == null) {
			act_date.setText("\n发布新约球");
			act_time.setText("");
			act_time.setVisibility(View.GONE);
			act_state.setText("立即点击");
			act_state.setTextColor(this.getResources().getColor(R.color.map_marker_info_distance_yellow));
		} else {
			// Times are cut by position, assuming a form like yyyy-MM-dd HH:mm: substring(5, 10)
			// gives MM-dd, and substring(11) gives HH:mm for each end, joined with a dash. A
			// shorter string throws, the exception is printed, and any field not yet set keeps its
			// earlier text.
			try {
				act_date.setText(activityModel.getStart_time().substring(5, 10));
				act_time.setText(activityModel.getStart_time().substring(11) + "-"
						+ activityModel.getEnd_time().substring(11));
				act_time.setVisibility(View.VISIBLE);
				act_state.setText("报名中");
				act_state.setTextColor(this.getResources().getColor(R.color.red));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
