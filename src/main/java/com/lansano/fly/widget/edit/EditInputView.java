/*
 * A composite text field inflated from view_edit_input_bg, with a left icon, an EditText and a
 * clear button. The clear button shows only while the field has focus and holds text. Focus is
 * kept in a field so that the text watcher can apply the same rule as updateState. Every text
 * change, and a tap on either the field or the container, goes to one optional listener.
 */
package com.lansano.fly.widget.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lansano.fly.R;
import com.lansano.fly.widget.IconFont;

public class EditInputView extends RelativeLayout {
	private IconFont icon = null;
	private IconFont btn_clear = null;
	private EditText edit_input = null;
	/**
	 * Mirrors the EditText's focus, set by the focus listener and read by the text watcher and
	 * updateState.
	 */
	private boolean focus = false;
	private OnEditInputViewTextListener listener = null;

	public EditInputView(Context context) {
		super(context);
		initView();
	}

	public EditInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(21)
	public EditInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_input_bg, this, true);
		icon = (IconFont) findViewById(R.id.icon);
		btn_clear = (IconFont) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting "" fires afterTextChanged, which hides the button and reports the empty
				// text to the listener.
				edit_input.setText("");
			}
		});
		// Assigned after the clear listener above is created, which is fine because that listener
		// reads edit_input only when clicked.
		edit_input = (EditText) findViewById(R.id.edit_input);
		edit_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus gain the button shows only when there is text to clear.
				focus = hasFocus;
				updateState();
			}
		});
		edit_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Either empty text or a lack of focus hides the button. For example,
				// setText("abc") on an unfocused field keeps it hidden.
				if (text != null && !text.equals("") && focus) {
					btn_clear.setVisibility(View.VISIBLE);
				} else {
					btn_clear.setVisibility(View.INVISIBLE);
				}
				if (listener != null) {
					// This fires for typed input and also for setText and the clear button, so the
					// listener sees programmatic changes too.
					listener.onTextChanged(text);
				}
			}
		});
		// A tap on the field is handled here and does not reach the container's listener below, so
		// both forward to onClick.
		edit_input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
			}
		});
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	/**
	 * 设置左边ICON资源ID
	 * 
	 * @param resid
	 */
	public void setIconResid(int resid) {
		// resid must be a string resource holding the glyph, or getString throws.
		icon.setText(getResources().getString(resid));
	}

	/**
	 * 设置提示内容
	 * 
	 * @param hint
	 */
	public void setHint(String hint) {
		edit_input.setHint(hint);
	}
	
	/**
	 * 设置文本
	 * @param text
	 */
	public void setText(String text){
		// Runs the text watcher, so the listener and the clear button update as if the user had
		// typed.
		edit_input.setText(text);
	}

	/**
	 * 获取EditText里的文本
	 * 
	 * @return
	 */
	public String getText() {
		return edit_input.getText().toString();
	}

	/**
	 * 设置EditText过滤器
	 * 
	 * @param filters
	 */
	public void setFilters(InputFilter[] filters) {
		edit_input.setFilters(filters);
	}

	/**
	 * 设置输入类型
	 * 
	 * @param inputType
	 */
	public void setInputType(int inputType) {
		edit_input.setInputType(inputType);
	}

	/**
	 * 是否显示左边ICON
	 * 
	 * @param show
	 */
	public void showIcon(boolean show) {
		if (show) {
			icon.setVisibility(View.VISIBLE);
		} else {
			// GONE frees the icon's space, where INVISIBLE would keep it.
			icon.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置注册文本事件监听
	 * 
	 * @param listener
	 */
	public void setOnEditInputViewTextListener(OnEditInputViewTextListener listener) {
		this.listener = listener;
	}

	/**
	 * Applies the same rule as afterTextChanged, but to the current text, for use when focus
	 * changes.
	 */
	private void updateState() {
		if (focus && edit_input.getText().length() > 0) {
			btn_clear.setVisibility(View.VISIBLE);
		} else {
			btn_clear.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置是否可编辑
	 * 
	 * @param enable
	 */
	public void setEditEnable(boolean enable) {
		// Only focusability changes. setText still changes the text, and taps still reach onClick.
		edit_input.setFocusable(enable);
	}
	
	/**
	 * 清除焦点
	 */
	public void clearFouce(){
		// Losing focus fires the focus listener, which hides the clear button.
		edit_input.clearFocus();
	}

	/**
	 * onTextChanged receives the whole text after each change. onClick reports taps on the field
	 * or the container.
	 */
	public interface OnEditInputViewTextListener {
		public void onTextChanged(String text);

		public void onClick();
	}
}
