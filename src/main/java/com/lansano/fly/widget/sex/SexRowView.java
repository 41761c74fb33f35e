/*
 * A choice row that inflates a label and a check mark. setMenuFlag ties the mark's visibility to
 * the view's selected state, and every row starts unselected.
 */
package com.lansano.fly.widget.sex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.fly.R;

/**
 * 性别选择行：左边文字，选中时右边显示勾选图标。选中状态即 View 的 selected。
 */
public class SexRowView extends LinearLayout {

	private TextView sex_label = null;
	private View sex_flag = null;

	public SexRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflated with attach set to true, so the layout's children become this row's children
		// and the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_sex_row_item, this, true);
		sex_label = (TextView) findViewById(R.id.sex_label);
		sex_flag = findViewById(R.id.sex_flag);
		setMenuFlag(false);
	}

	public void setLable(String lable) {
		sex_label.setText(lable);
	}

	/**
	 * 设置是否选中
	 */
	public void setMenuFlag(boolean flag) {
		setSelected(flag);
		// INVISIBLE rather than GONE keeps the mark's space, so the label does not shift when the
		// choice changes.
		sex_flag.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}
}
