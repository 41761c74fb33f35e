/*
 * Collects a new event's title, start and end times, site, player limit, fee, description and one
 * image, checks them, and uploads them as one multipart request. onInitView wires the fields, and
 * onActivityCreated reads an optional preset site from the launching intent; a preset site sets
 * hasSite and stops the site picker from opening. The site picker, image picker and image preview
 * screens report back through onActivityResult, which updates siteID, siteName and imgList for
 * doRequest to read. On success the created event is parsed and returned to the caller with
 * RESULT_OK, and the back key asks for confirmation before leaving.
 */
package com.lansano.fly.activity.main.invitation.add;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.abs.administrator.timepicker.TimePickerView;
import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.image.ImageModel;
import com.lansano.fly.activity.image.ImageSelectorActivity;
import com.lansano.fly.activity.image.InitData;
import com.lansano.fly.activity.image.preview.activity.PreviewActivity;
import com.lansano.fly.activity.main.site.SiteModel;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.model.ActivityModel;
import com.lansano.fly.utils.DateUtil;
import com.lansano.fly.utils.PermissionUtils;
import com.lansano.fly.utils.SoftUtil;
import com.lansano.fly.widget.edit.EditInputView;
import com.lansano.fly.widget.images.ImgItemView;
import com.lansano.lsn.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发起约球
 */
public class AddActivityActivity extends BaseActivity {

	private EditInputView activity_name = null;
	/**
	 * Both time fields cannot be typed into; their text is set only by selectTime's picker, and
	 * doRequest compares these strings directly.
	 */
	private EditInputView activity_start_time = null;
	private EditInputView activity_end_time = null;

	/** 提交按钮 **/
	private TextView toolbar_submit = null;

	/** 地图的按钮 **/
	private View btn_map = null;
	/** 球场名称**/
	private EditText activity_site_name = null;

	private EditInputView activity_persons = null;

	private EditInputView activity_cost = null;

	private EditText activity_introduction = null;


	/**选择场地请求码**/
	private final int REQUEST_CODE_SITE = 1000;
	/**选择图片请求码**/
	private final int REQUEST_CODE_SELECT_IMG = 1001;
	/**预览图片请求码**/
	private final int REQUEST_CODE_PREVIEW_IMG = 1002;

	/** 权限请求码 **/
	private final int REQUEST_CODE_PERMISSION = 1003;



	/**
	 * Paths of the picked images. Null or empty means none, so the image view shows the add icon
	 * and a click opens the picker instead of the preview. Only the first path is uploaded.
	 */
	private ArrayList<String> imgList = null;
	private ImgItemView imgItemView = null;

	/** 时间控件 **/
	private TimePickerView timePickerView = null;

	/**
	 * Set from the launching intent or from the site picker's result, and passed back to the
	 * picker. doRequest refuses to submit while it is null or blank.
	 */
	private String siteID = null;

	private String siteName = null;

	/**是否从指定场地进来**/
	private boolean hasSite = false;



	@Override
	public int getViewLayout() {
		return R.layout.invitation_add;
	}

	@Override
	public void onInitView() {

		activity_name = findViewById(R.id.activity_name);
		activity_name.setHint("活动主题");
		activity_name.showIcon(false);
		// Caps the title at 100 characters.
		activity_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

		activity_start_time = findViewById(R.id.activity_start_time);
		activity_start_time.setHint("开始时间");
		activity_start_time.showIcon(false);
		activity_start_time.setEditEnable(false);
		activity_start_time.setOnEditInputViewTextListener(new EditInputView.OnEditInputViewTextListener() {
			@Override
			public void onTextChanged(String text) {

			}

			@Override
			public void onClick() {

				// Type 0 makes the picker write into the start field.
				selectTime(0);
			}
		});

		activity_end_time = findViewById(R.id.activity_end_time);
		activity_end_time.setHint("结束时间");
		activity_end_time.showIcon(false);
		activity_end_time.setEditEnable(false);
		activity_end_time.setOnEditInputViewTextListener(new EditInputView.OnEditInputViewTextListener() {
			@Override
			public void onTextChanged(String text) {

			}

			@Override
			public void onClick() {

				// Any type other than 0 writes into the end field.
				selectTime(1);
			}
		});


		activity_persons = findViewById(R.id.activity_persons);
		activity_persons.setHint("人数限制：（默认不限制）");
		activity_persons.showIcon(false);
		// A number-only keyboard; doRequest still parses the text and rejects bad values.
		activity_persons.setInputType(InputType.TYPE_CLASS_NUMBER);

		activity_cost = findViewById(R.id.activity_cost);
		activity_cost.setHint("报名费用／\u00a5【线下收费】：默认免费");
		activity_cost.showIcon(false);
		activity_cost.setInputType(InputType.TYPE_CLASS_NUMBER);



		//初始化toolbar上的提交按钮
		toolbar_submit = findViewById(R.id.toolbar_submit);
		toolbar_submit.setText("提交");
		toolbar_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				doRequest();
			}
		});
		toolbar_submit.setVisibility(View.VISIBLE);


		btn_map = findViewById(R.id.btn_map);
		btn_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// With a preset site the picker never opens; the user only sees a toast naming
				// that site.
				if(hasSite){
					showToast("已经指定场地："+siteName);
				}else {

					Bundle bundle = new Bundle();
					bundle.putSerializable("siteID", siteID);
					lancherActivity(SelectSiteActivity.class, bundle, REQUEST_CODE_SITE);
					// The slide-in pairs with the close animation that SelectSiteActivity plays in
					// its finish override.
					overridePendingTransition(R.anim.activity_open_bottom_in, 0);

				}
			}
		});

		activity_site_name = findViewById(R.id.activity_address);
		// The field starts disabled. The watcher enables it once it holds non-blank text, which
		// happens after a site is chosen. Blank text disables it again, except when a preset site
		// exists.
		activity_site_name.setEnabled(false);
		activity_site_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(s.toString().trim().length() > 0){
					activity_site_name.setEnabled(true);
				}else{
					if(hasSite){
						activity_site_name.setEnabled(true);
					}else{
						activity_site_name.setEnabled(false);
					}
				}
			}
		});

		activity_introduction = findViewById(R.id.activity_introduction);

		imgItemView = findViewById(R.id.imageView);
		imgItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// No images opens the picker. Otherwise the paths are wrapped as ImageModel and
				// the preview opens at index 0, and its result may return a changed list.
				boolean isSelect = (imgList == null || imgList.size() == 0) ? true : false;
				if(isSelect){
					selectImgs();
				}else{
					ArrayList<ImageModel> dataList = new ArrayList<>();
					for(String path : imgList){
						dataList.add(new ImageModel(path));
					}
					PreviewActivity.lancherActivity(AddActivityActivity.this, dataList, 0, REQUEST_CODE_PREVIEW_IMG);
				}
			}
		});

	}

	@Override
	public void onActivityCreated() {
		showContentView(true);
		setToolbarTitle("发起约球");

		// The add icon stays as a placeholder until an image is chosen.
		imgItemView.loadImg(R.drawable.icon_img_add);


		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			siteID = bundle.getString("siteID", null);
			siteName = bundle.getString("siteName", null);

			// Only a non-empty siteID counts as a preset site. If siteName is missing, the hint
			// and text are set to null.
			if(siteID != null && !siteID.equals("")){
				hasSite = true;

				activity_site_name.setHint(siteName);
				activity_site_name.setText(siteName);
				activity_site_name.setEnabled(true);
			}
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// Results with any other result code, such as a cancel, are ignored, so the earlier state
		// is kept.
		if (requestCode == REQUEST_CODE_SITE && resultCode == RESULT_OK) {

			// Reads the SiteModel that SelectSiteActivity.selectSite stores under "data".
			SiteModel siteModel = (SiteModel) data.getSerializableExtra("data");

			siteID = siteModel.getID();
			siteName = siteModel.getSite_name();

			//更新内容详情
			activity_site_name.setText(siteName);
			activity_site_name.setHint(siteName);

		}else if(requestCode == REQUEST_CODE_SELECT_IMG && resultCode == RESULT_OK){

			// The returned list replaces the old one. A missing or empty list puts the add icon
			// back.
			imgList = data.getStringArrayListExtra("list");
			if(imgList != null && imgList.size() > 0){
				imgItemView.loadImg(imgList.get(0));
			}else{
				imgItemView.loadImg(R.drawable.icon_img_add);
			}

		}else if(requestCode == REQUEST_CODE_PREVIEW_IMG && resultCode == RESULT_OK){

			List<ImageModel> dataList = (ArrayList<ImageModel>)data.getSerializableExtra("list");
			// Rebuilt from the preview's models. If every image was removed the list is empty, the
			// add icon returns, and the next click opens the picker.
			imgList = new ArrayList<>();
			if(dataList != null){
				for(ImageModel model : dataList){
					imgList.add(model.path);
				}
			}
			if(imgList != null && imgList.size() > 0){
				imgItemView.loadImg(imgList.get(0));
			}else{
				imgItemView.loadImg(R.drawable.icon_img_add);
			}

		}

	}

	/**
	 * 选择图片
	 */
	private void selectImgs(){

		boolean hasPermission = true;

		// On API 23 and above the permission helper decides. When it returns false, the picker
		// opens later from onRequestPermissionsResult, and only if permission is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasPermission = new PermissionUtils(this).requestReadSDCardPermissions(REQUEST_CODE_PERMISSION);
		}

		if(hasPermission){

			InitData initData = new InitData();
			// One image, camera allowed, single-select mode. This matches the setup used after a
			// permission grant.
			initData.select_count = 1;
			initData.show_camera = true;
			initData.mode_multi = false;

			ImageSelectorActivity.lancherActivity(this, initData, REQUEST_CODE_SELECT_IMG);

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case REQUEST_CODE_PERMISSION : {
				// Only the first grant result is checked. An empty result counts as denied.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {


					InitData initData = new InitData();
					initData.select_count = 1;
					initData.show_camera = true;
					initData.mode_multi = false;

					ImageSelectorActivity.lancherActivity(this, initData, REQUEST_CODE_SELECT_IMG);
				}else{
					showToast("获取读取SD卡权限失败");
				}
				break;
			}
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: image, title, start
	 * time, start after now, end time, start before end, site, description. The fee and the limit
	 * are parsed after that.
	 */
	private void doRequest(){

		if(imgList == null || imgList.size() == 0){
			showToast("请选择活动图片");
			return;
		}

		if(activity_name.getText().trim().equals("")){
			showToast("请输入活动主题");
			return;
		}
		String start_time = activity_start_time.getText();
		if(start_time == null || start_time.trim().equals("")){
			showToast("请选择开始时间");
			return;
		}

		// A plain string comparison, so it orders times correctly only when both strings share one
		// fixed-width format with the largest unit first. A start equal to now is also refused.
		if(start_time.compareTo(DateUtil.getCurrentTime()) <= 0){
			showToast("开始时间不能小于当前时间");
			return;
		}

		String end_time = activity_end_time.getText();
		if(end_time == null || end_time.trim().equals("")){
			showToast("请选择结束时间");
			return;
		}

		// A start equal to the end is refused as well.
		if(start_time.compareTo(end_time) >= 0){
			showToast("开始时间不能大于结束时间");
			return;
		}

		if(siteID == null || siteID.trim().equals("")){
			showToast("请选择活动场地");
			return;
		}

		if(activity_introduction.getText().toString().trim().equals("")){
			showToast("请输入球场描述");
			return;
		}

		Map<String, String> params = new HashMap<>();
		//活动主题
		params.put("activity_title", activity_name.getText());
		//活动描述
		params.put("activity_desc", activity_introduction.getText().toString().trim());
		//球场ID
		params.put("site_ID", siteID);
		//地址
		if(activity_site_name.getText().toString() == null || activity_site_name.getText().toString().trim().equals("")){
			// If the address field is blank, the stored site name is sent instead.
			params.put("address", siteName);
		}else{
			params.put("address", activity_site_name.getText().toString());
		}

		params.put("start_time", start_time);

		params.put("end_time", end_time);


		// An empty field is free; digits too many for an int are refused.
		int cost = 0;
		try{
			cost = Integer.parseInt(activity_cost.getText());
		}catch (Exception e){
			if(!activity_cost.getText().trim().equals("")){
				showCenterToast("费用不正确");
				return;
			}
		}

		// Catches a value below zero if one gets past the number keyboard.
		if(cost < 0){
			showCenterToast("费用不能小于0");
			return;
		}

		// Zero is sent as the literal free label, not "0". For example, blank becomes 0 and then
		// the label, while "30" is sent as "30".
		if(cost == 0){
			params.put("activity_cost", "免费");
		}else{
			params.put("activity_cost", cost + "");
		}

		// An empty count also becomes 0, which per the field hint means no limit; digits too many
		// for an int are refused.
		int limits = 0;
		try{
			limits = Integer.parseInt(activity_persons.getText());
		}catch (Exception e){
			if(!activity_persons.getText().trim().equals("")){
				showCenterToast("人数不正确");
				return;
			}
		}

		if(limits < 0){
			showCenterToast("人数不能小于0");
			return;
		}

		// Sent even when 0, the value that stands for no limit.
		params.put("limits", limits + "");


		Map<String, String> fileParams = new HashMap<>();
		// Only the first image is uploaded, under the part name "file".
		fileParams.put("file", imgList.get(0));

		HitRequest request = new HitRequest(this, "https://api.example/v-2-0-0/app/activity/addActivity.do", params, fileParams,new HitRequest.HitResponseListener() {
			@Override
			public void onResponse(JSONObject response) {

				// Runs before the code check, so the dialog is hidden on success and on a server
				// error code alike.
				hideLoadingDialog();

				// Code 0 means success; for any other code the server's message is shown.
				if(response.optInt("code") == 0){


					// The "data" object becomes an ActivityModel and goes back to the launcher
					// with RESULT_OK.
					ActivityModel activityModel = new Gson().fromJson(response.optJSONObject("data").toString(), ActivityModel.class);

					Intent intent = new Intent();
					intent.putExtra("data", activityModel);
					setResult(RESULT_OK, intent);
					finish();


				}else{
					showToast(response.optString("message"));
				}
			}
		}, getErrorListener());

		request.setOnTokenListener(this);
		executeRequest(request);
	}


	/** 选择时间 **/
	private void selectTime(final int type){

		//隐藏软键盘
		SoftUtil.hideSoft(this, activity_name);

		// The picker is built once and reused. Its listener is set again on every call, so the
		// latest type decides which field gets the result.
		if(timePickerView == null){

			//时间选择器
			timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
			//年数选择范围
			timePickerView.setRange(2018,2058);
			//是否循环
			timePickerView.setCyclic(false);
			//是否允许点击外部按钮
			timePickerView.setCancelable(true);
		}

		//时间监听
		timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {

				// The chosen date is formatted by DateUtil.getDateTime into the field picked by
				// type.
				if(type == 0){
					activity_start_time.setText(DateUtil.getDateTime(date));
				}else{
					activity_end_time.setText(DateUtil.getDateTime(date));
				}
			}
		});


		// The picker opens at the field's current value when that text parses, and otherwise at
		// the current time.
		Date date = null;
		if(type == 0){

			if(activity_start_time.getText() != null && !activity_start_time.getText().trim().equals("")) {
				date = DateUtil.strToDate(activity_start_time.getText());
			}

		}else{

			if(activity_end_time.getText() != null && !activity_end_time.getText().trim().equals("")) {
				date = DateUtil.strToDate(activity_end_time.getText());
			}

		}

		if(date == null){
			date = new Date();
		}

		//设置初始显示的时间
		timePickerView.setTime(date);
		timePickerView.show();

	}


	@Override
	public void onBackPressed() {
		// The back key always goes through the confirmation dialog instead of closing at once.
		doExist();
	}

	private void doExist(){

		AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
		alertDialog.setCancelable(true);
		alertDialog.setMsg("你确定要取消发布约球吗？");
		// The negative button, labelled as the confirm, is the one that finishes. The "continue
		// editing" button does nothing more.
		alertDialog.setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		alertDialog.setPositiveButton("继续编辑", new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		alertDialog.show();

	}

}
