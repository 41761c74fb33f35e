/*
 * Lets the user change their nickname. onInitView adds a save button to the toolbar and finds the
 * edit box, which onActivityCreated then fills from the cached user JSON, so onInitView must run
 * first. Saving posts the intent's "data" extra as "key" and the edited text as "value" to the
 * updateInfo endpoint. On a zero response code the cached user record gets the new name and the
 * screen closes with RESULT_OK; any other code shows the server's message and leaves the screen
 * open.
 */
package com.lansano.fly.activity.main.user.profile.name;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.model.UserModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NameActivity extends BaseActivity {

    /**
     * Comes from the launching intent's "data" extra and is sent unchanged as the request's "key"
     * parameter.
     */
    private String key = null;
    private EditText edittext = null;
    private TextView toolbar_submit = null;

    @Override
    public int getViewLayout() {
        return R.layout.user_profile_name;
    }

    @Override
    public void onInitView() {
        toolbar_submit = (TextView) findViewById(R.id.toolbar_submit);
        toolbar_submit.setVisibility(View.VISIBLE);
        toolbar_submit.setText("保存");
        toolbar_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });

        edittext = (EditText) findViewById(R.id.edittext);

        showContentView(true);
    }

    @Override
    public void onActivityCreated() {

        // Expects the launching intent to carry extras; the string may be null if "data" is
        // absent.
        key = getIntent().getExtras().getString("data");

        setToolbarTitle("修改昵称");

        // Filters run in array order: emojiFilter first rejects disallowed characters, then
        // LengthFilter trims what remains so the field never exceeds 20 chars.
        InputFilter[] filters = {emojiFilter, new InputFilter.LengthFilter(20)};
        edittext.setFilters(filters);

        String userData = AppCache.getString(UserModel.class.getSimpleName(), null);
        if (userData == null || userData.trim().equals("")) {
            showToast("获取用户信息失败");
        } else {
            Gson gson = new Gson();
            UserModel userModel = gson.fromJson(userData, UserModel.class);
            if (userModel == null) {
                showToast("获取用户信息失败");
            } else {
                edittext.setText(userModel.getName());
                // Selecting the prefilled name means the first keystroke replaces it instead of
                // appending.
                edittext.selectAll();
            }
        }
    }

    private void updateInfo() {
        final String text = edittext.getText().toString();
        // toString() of the editable is never null, so in practice only empty or whitespace-only
        // input is rejected; the value sent is the untrimmed text.
        if (text == null || text.trim().equals("")) {
            showToast("请输入昵称");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", key);
            params.put("value", text);
            HitRequest request = new HitRequest(this, "https://api.example/v2/app/user/updateInfo.do", params, new HitRequest.HitResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    hideLoadingDialog();
                    if (response.optInt("code") == 0) {
                        // The cache is re-read and only the name is replaced, so other cached user
                        // fields survive; if the cache is empty or unparsable the success is
                        // silently ignored and the screen stays open.
                        String userData = AppCache.getString(UserModel.class.getSimpleName(), null);
                        if (userData == null || userData.trim().equals("")) {
                        } else {
                            Gson gson = new Gson();
                            UserModel userModel = gson.fromJson(userData, UserModel.class);
                            if (userModel == null) {
                            } else {
                                userModel.setName(text);
                                AppCache.putString(UserModel.class.getSimpleName(), gson.toJson(userModel));
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    } else {
                        showToast(response.optString("message"));
                    }
                }
            }, getErrorListener());
            request.setOnTokenListener(this);
            executeRequest(request);
        }
    }

    /**
     * Returning "" drops the whole inserted chunk if any one character fails; returning null
     * accepts it unchanged. Pasting "ab c" inserts nothing because of the space, while "ab_c-1" is
     * kept; isLetterOrDigit also accepts non-Latin letters such as Chinese characters.
     */
    private InputFilter emojiFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-")) {
                    return "";
                }
            }
            return null;
        }
    };
}
