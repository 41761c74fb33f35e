/*
 * Edits the profile introduction: the text field is prefilled from the cached UserModel, and
 * saving posts the field name and the new text to the server. On success code the same text is
 * written into the cached model and the screen finishes with RESULT_OK, which makes
 * ProfileActivity reload its rows from the cache. Any other code shows the server's message and
 * keeps the screen open for another try.
 */
package com.lansano.fly.activity.main.user.profile.introduction;

import android.app.Activity;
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

public class IntroductionActivity extends BaseActivity {

    /**
     * Field name sent as "key", taken from the launcher's "data" extra; ProfileActivity passes
     * "introduction".
     */
    private String key = null;
    private EditText edittext = null;
    private TextView toolbar_submit = null;

    @Override
    public int getViewLayout() {
        return R.layout.user_profile_introduction;
    }

    @Override
    public void onInitView() {
        toolbar_submit = (TextView) findViewById(R.id.toolbar_submit);
        toolbar_submit.setVisibility(View.VISIBLE);
        toolbar_submit.setText("保存");
        toolbar_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInfo();
            }
        });

        edittext = (EditText) findViewById(R.id.edittext);

        showContentView(true);
    }

    @Override
    public void onActivityCreated() {
        // The launching intent must carry extras, since getExtras() is dereferenced without a
        // check.
        key = getIntent().getExtras().getString("data");
        setToolbarTitle("修改简介");

        String json = AppCache.getString("UserModel", null);
        // Without a cached user the field stays empty, yet saving still sends whatever is typed.
        if(json == null || json.trim().equals("")) {
            showToast("获取用户信息失败");
            return;
        }
        Gson gson = new Gson();
        UserModel model = gson.fromJson(json, UserModel.class);
        if(model == null) {
            showToast("获取用户信息失败");
            return;
        }

        edittext.setText(model.getIntroduction());
    }

    private void updateInfo() {
        // Captured as final so the callback stores exactly the text that was sent, even if the
        // field changes while the request runs; an empty string is sent as it is.
        final String text = edittext.getText().toString();

        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("value", text);

        HitRequest request = new HitRequest(
                this,
                "https://app.example/api/app/user/updateInfo.do",
                map,
                new HitRequest.HitResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoadingDialog();
                        if(response.optInt("code") == 0) {
                            // If the cached user is gone by the time the reply arrives, the
                            // callback returns without a result and the screen stays open.
                            String json = AppCache.getString("UserModel", null);
                            if(json == null || json.trim().equals(""))
                                return;
                            Gson gson = new Gson();
                            UserModel model = gson.fromJson(json, UserModel.class);
                            if(model == null)
                                return;

                            model.setIntroduction(text);
                            AppCache.putString("UserModel", gson.toJson(model));
                            IntroductionActivity.this.setResult(Activity.RESULT_OK);
                            IntroductionActivity.this.finish();
                        }
                        else
                            showToast(response.optString("message"));
                    }
                },
                getErrorListener()
        );
        request.setOnTokenListener(this);
        executeRequest(request);
    }
}
