/*
 * Registers a new account with a mobile number, SMS code and password, then leaves the user signed
 * in. requestCode asks getValidateCode.do for a code with type "0" and, on success, starts a
 * 60-second countdown guarded by isCountDown. doRegist validates the three fields and posts them
 * with device details to regist.do. Result code 0 stores the token and user JSON in AppCache,
 * posts LoginEvent(true) and finishes with RESULT_OK, which LoginActivity.onActivityResult treats
 * as a completed login.
 */
package com.lansano.fly.activity.main.user;

import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.HitRequest;
import com.lansano.fly.R;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.utils.DeviceUtil;
import com.lansano.fly.utils.MD5;
import com.lansano.fly.utils.ValidateUtil;
import com.lansano.fly.widget.edit.EditInputView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

    private EditInputView row_mobile=null;
    private EditInputView row_pwd=null;
    private EditInputView row_code=null;

    /**
     * Set on a successful code request and cleared in onFinish; requestCode returns without doing
     * anything while it is true.
     */
    private boolean isCountDown = false;
    private CountDownTimer countDownTimer=null;
    private TextView btn_code=null;

    @Override
    public int getViewLayout() {
        // Reuses the password-reset layout, so the views looked up in onInitView must keep their
        // ids there; the toolbar title set in onActivityCreated is what tells the two screens
        // apart.
        return R.layout.user_forget_pwd;
    }

    @Override
    public void onInitView() {
        row_mobile=(EditInputView)findViewById(R.id.row_mobile);
        row_mobile.setHint("手机号");
        row_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        row_mobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        row_code=(EditInputView)findViewById(R.id.row_code);
        row_code.setIconResid(R.string.font_login_code);
        row_code.setHint("验证码");
        row_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        row_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        row_pwd=(EditInputView)findViewById(R.id.row_pwd);
        row_pwd.setIconResid(R.string.font_login_pwd);
        row_pwd.setHint("密码");
        row_pwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        row_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        btn_code=(TextView)findViewById(R.id.btn_code);
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegist();
            }
        });
    }

    @Override
    public void onActivityCreated() {
        showContentView(true);
        setToolbarTitle("快速注册");
    }

    private void requestCode(){
        if(!isCountDown){
            String mobile=row_mobile.getText();
            if(mobile==null || mobile.trim().equals("")){
                showToast("请输入手机号");
                return;
            }

            if(!ValidateUtil.isMobile(mobile)){
                showToast("请输入正确的手机号");
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("account",mobile);
            // Sends type "0" where ForgetPwdActivity sends "1" to the same endpoint; the account
            // value and URL are otherwise the same.
            params.put("type","0");

            HitRequest request = new HitRequest(this, "https://service.example/app/user/getValidateCode.do", params, new HitRequest.HitResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    hideLoadingDialog();
                    int code = response.optInt("code");
                    if (code == 0) {
                        doCountDown();
                    }else {
                        showToast(response.optString("message"));
                    }
                }
            }, getErrorListener());
            executeRequest(request);
        }
    }

    private void doCountDown(){
        isCountDown = true;
        // 60,000 ms in total with a tick each second; a tick at 15,900 ms left shows 15, and
        // onFinish restores the button label and clears isCountDown.
        countDownTimer =new CountDownTimer(50*1000+10000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_code.setText("还剩"+(millisUntilFinished/1000L)+"秒");
            }

            @Override
            public void onFinish() {
                btn_code.setText("获取短信验证码");
                isCountDown = false;
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Stops the timer so it cannot update btn_code after release; countDownTimer is still null
        // if no code was ever requested, hence the check.
        if(countDownTimer!=null) {
            countDownTimer.cancel();
        }
        countDownTimer =null;
    }

    private void doRegist(){
        String mobile=row_mobile.getText();
        if(mobile==null || mobile.trim().equals("")){
            showToast("请输入手机号");
            return;
        }

        if(!ValidateUtil.isMobile(mobile)){
            showToast("请输入正确的手机号");
            return;
        }

        String code=row_code.getText();
        // Only blank or whitespace-only codes are rejected here; input is capped at 6 characters
        // by the filter, and any further check is left to the regist.do response.
        if(code==null || code.trim().equals("")){
            showToast("请输入验证码");
            return;
        }

        String pwd=row_pwd.getText();
        if(pwd==null || pwd.trim().equals("")){
            showToast("请输入密码");
            return;
        }


        Map<String, String> params = new HashMap<>();
        params.put("account",mobile);
        // Unlike the reset request, registration also sends deviceId, deviceType "0" and the
        // cached channelId as deviceToken, matching doLogin, because a success leaves the user
        // signed in.
        params.put("password", MD5.getMD5String(pwd));
        params.put("deviceId", DeviceUtil.getDeviceId(this));
        params.put("deviceType","0");
        params.put("deviceToken",AppCache.getString("channelId",""));
        params.put("code",code);

        HitRequest request = new HitRequest(this, "https://service.example/app/user/regist.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    JSONObject data =response.optJSONObject("data");
                    AppCache.putString("token",data.optString("token"));
                    AppCache.putString("UserModel",data.optJSONObject("data").toString());
                    EventBus.getDefault().post(new LoginEvent(true));
                    // No forceLogout handling happens here; RESULT_OK hands that decision to
                    // LoginActivity.onActivityResult, which opens MainActivity when needed.
                    setResult(RESULT_OK);
                    finish();
                }else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(request);
    }
}
