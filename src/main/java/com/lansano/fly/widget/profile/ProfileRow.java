/*
 * Inflates a row layout into this LinearLayout and keeps its title text, tip text and arrow view
 * so callers can fill both texts in one call and toggle the arrow. Each of the four constructors
 * runs initView, so the child references exist before any setter is used.
 */
package com.lansano.fly.widget.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.fly.R;

public class ProfileRow extends LinearLayout {

	private TextView menu_text = null;
	private TextView menu_text_tip = null;
	private View menu_arraw = null;
	
	public ProfileRow(Context context) {
		super(context);
		initView();
	}
	public ProfileRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ProfileRow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ProfileRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}
	
	/**
	 * Inflating with attachToRoot true makes the layout's views children of this row, which is why
	 * the later findViewById calls find them; the setters depend on these references being filled
	 * here.
	 */
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_profile_row_item, this, true);
		menu_text = (TextView) findViewById(R.id.menu_text);
		menu_text_tip = (TextView) findViewById(R.id.menu_text_tip);
		menu_arraw = findViewById(R.id.menu_arraw);
	}
	
	public void setMenuText(String text,String desc){
		menu_text.setText(text);
		menu_text_tip.setText(desc);
	}
	
	/**
	 * Hiding uses INVISIBLE rather than GONE, so the arrow keeps its space and the row's text does
	 * not shift when it is toggled.
	 */
	public void showArraw(boolean show){
		if(show)
			menu_arraw.setVisibility(View.VISIBLE);
		else
			menu_arraw.setVisibility(View.INVISIBLE);
	}
}
