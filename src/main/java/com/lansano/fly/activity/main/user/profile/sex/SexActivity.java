/*
 * Lets the user pick one of three sex options, shown as three rows that behave like a radio group.
 * onActivityCreated reads the cached user JSON and highlights the row matching its sex code.
 * Tapping an unselected row highlights it at once and posts the new code with the intent's "data"
 * extra to the updateInfo endpoint. On a zero response code the cached user's sex is rewritten and
 * the screen closes with RESULT_OK. Two numbering schemes meet here: the server codes "0" male,
 * "1" female, "2" unknown, while updateView takes 1, 2 and 3 for the same rows.
 */
package com.lansano.fly.activity.main.user.profile.sex;

import android.app.Activity;
import android.view.View;

import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.widget.sex.SexRowView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SexActivity extends BaseActivity {
    /**
     * Taken from the intent's "data" extra and posted as the "key" parameter with every change.
     */
    private String key = null;

    /**
     * Only updateView sets these rows' flags, keeping exactly one of the three flagged.
     */
    private SexRowView manRow = null;
    private SexRowView womanRow = null;
    private SexRowView unknownRow = null;

    @Override
    public int getViewLayout() {
        return R.layout.user_profile_sex;
    }

    @Override
    public void onInitView() {
        showContentView(true);

        manRow = (SexRowView) findViewById(R.id.manRow);
        manRow.setLable("男");
        manRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on a row whose isSelected() is true sends nothing, avoiding a repeat
                // request for the current value.
                if (manRow.isSelected()) {
                } else {
                    // View index and server code differ by one: row index 1 pairs with code "0", 2
                    // with "1", 3 with "2".
                    updateView(1);
                    updateInfo("0");
                }
            }
        });
        womanRow = (SexRowView) findViewById(R.id.womanRow);
        womanRow.setLable("女");
        womanRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (womanRow.isSelected()) {
                } else {
                    updateView(2);
                    updateInfo("1");
                }
            }
        });
        unknownRow = (SexRowView) findViewById(R.id.unknownRow);
        unknownRow.setLable("保密");
        unknownRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unknownRow.isSelected()) {
                } else {
                    updateView(3);
                    updateInfo("2");
                }
            }
        });
    }

    @Override
    public void onActivityCreated() {

        // Requires the launching intent to carry extras.
        key = getIntent().getExtras().getString("data");

        setToolbarTitle("修改性别");

        String userData = AppCache.getString(UserModel.class.getSimpleName(), null);
        if (userData == null || userData.trim().equals("")) {
            showToast("获取用户信息失败");
        }else{
            Gson gson = new Gson();
            UserModel userModel = gson.fromJson(userData, UserModel.class);
            if(userModel==null){
                showToast("获取用户信息失败");
            }else {
                // Starts at the unknown row, so "2", null or any unexpected code all display as
                // unknown; only "0" and "1" move the highlight.
                int sex = 3;
                if("0".equals(userModel.getSex())){
                    sex = 1;
                }
                else if("1".equals(userModel.getSex())){
                    sex = 2;
                }
                updateView(sex);
            }
        }
    }

    /**
     * Index 1 flags the male row, 2 the female row, and any other value, not just 3, flags the
     * unknown row.
     */
    private void updateView(int index){

        if (index == 1) {
            manRow.setMenuFlag(true);
            womanRow.setMenuFlag(false);
            unknownRow.setMenuFlag(false);
        } else if (index == 2) {
            manRow.setMenuFlag(false);
            womanRow.setMenuFlag(true);
            unknownRow.setMenuFlag(false);
        } else {
            manRow.setMenuFlag(false);
            womanRow.setMenuFlag(false);
            unknownRow.setMenuFlag(true);
        }
    }

    /**
     * The argument is the server-side code ("0", "1" or "2"), not the view index.
     */
    private void updateInfo(final String text) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("key",key);
        params.put("value",text);
        HitRequest request = new HitRequest(this, "https://api.example/v2/app/user/updateInfo.do", params, new HitRequest.HitResponseListener(){
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                // The row highlight was already changed before the request, so this branch only
                // updates the cache and closes.
                if (response.optInt("code") == 0) {
                    String userData = AppCache.getString(UserModel.class.getSimpleName(), null);
                    if (userData == null || userData.trim().equals("")) {
                    } else {
                        Gson gson = new Gson();
                        UserModel userModel = gson.fromJson(userData, UserModel.class);
                        if (userModel == null) {
                        } else {
                            // Only the sex field is replaced; the rest of the cached user record
                            // is written back as it was read.
                            userModel.setSex(text);
                            AppCache.putString(UserModel.class.getSimpleName(), gson.toJson(userModel));
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                } else {
                    showToast(response.optString("message"));
                }
            }
        },getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request);
    }

}
