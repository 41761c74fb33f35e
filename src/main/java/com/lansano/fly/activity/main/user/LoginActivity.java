/*
 * Signs a user in with a mobile number and password, or through QQ, WeChat or Weibo, and then
 * stores the session. Password login goes through doLogin to login.do. The three third-party paths
 * all end in authLogin, fed by onQqLoginSuccess, onWeiboSuccess or a WxLoginEvent from the default
 * EventBus, and each path first turns the provider's gender into the server's sex code. Every
 * success stores the token and user JSON in AppCache, posts LoginEvent(true), sets RESULT_OK and
 * finishes, opening MainActivity first when the screen was started with forceLogout. A successful
 * RegistActivity result closes this screen the same way.
 */
package com.lansano.fly.activity.main.user;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;

import com.android.volley.toolbox.HitRequest;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.BaseLoginActivity;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.eventbus.WxLoginEvent;
import com.lansano.fly.utils.DeviceUtil;
import com.lansano.fly.utils.MD5;
import com.lansano.fly.utils.ValidateUtil;
import com.lansano.fly.widget.edit.EditInputView;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LoginActivity extends BaseLoginActivity {

    private final int REQUEST_CODE_REGIST = 1001;

    private EditInputView row_mobile=null;
    private EditInputView row_pwd=null;
    /**
     * Read once from the launching intent and false if the extra is absent; when true, every
     * successful login or registration opens MainActivity before this screen finishes.
     */
    private boolean forceLogout=false;

    @Override
    public int getViewLayout() {
        return R.layout.user_login;
    }

    @Override
    public void onInitView() {
        setToolbarTitle("登录");

        Intent intent=getIntent();
        if(intent!=null && intent.hasExtra("forceLogout")){
            forceLogout=intent.getBooleanExtra("forceLogout",false);
        }

        row_mobile=(EditInputView)findViewById(R.id.row_mobile);
        row_mobile.setHint("手机号");
        row_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        row_mobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        row_pwd=(EditInputView)findViewById(R.id.row_pwd);
        row_pwd.setIconResid(R.string.font_login_pwd);
        row_pwd.setHint("密码");
        row_pwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        row_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        findViewById(R.id.btn_forget_pwd).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                lancherActivity(ForgetPwdActivity.class);
            }
        });

        findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Started with REQUEST_CODE_REGIST so onActivityResult can recognise the
                // registration result and close this screen too.
                lancherActivity(RegistActivity.class,REQUEST_CODE_REGIST);
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        findViewById(R.id.auth_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doQqLogin();
            }
        });

        findViewById(R.id.auth_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatLogin();
            }
        });

        findViewById(R.id.auth_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weiboLogin();
            }
        });

        // Installs the Weibo SDK with this auth configuration during view setup, so it is already
        // in place by the time the Weibo button can be tapped.
        AuthInfo config = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "users/show");
        WbSdk.install(this, config);

        // Paired with the unregister in onRelease: without this call handleWxLoginEvent would
        // never run, and without the unregister the bus would keep referencing a released
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated() {
        showContentView(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRelease() {
        super.onRelease();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs when a WxLoginEvent is posted on the default bus while this activity is registered. The
     * event's sex "1" becomes "0" and "2" becomes "1"; anything else, including null, stays "2",
     * since the literal-first equals never throws on null.
     */
    @Subscribe
    public void handleWxLoginEvent(WxLoginEvent wxLoginEvent) {
        // Server sex codes: "0" male, "1" female, "2" unknown
        String sex="2";
        if("1".equals(wxLoginEvent.getSex())){
            sex="0";
        }else if("2".equals(wxLoginEvent.getSex())){
            sex="1";
        }

        authLogin(wxLoginEvent.getOpenid(),"wx",wxLoginEvent.getNickname(),wxLoginEvent.getAvatar(),sex,wxLoginEvent.getUnionid());
    }

    @Override
    public void onQqLoginSuccess(String openid,JSONObject response){
        String sex="2";
        // The response's gender is compared with the Chinese words for male and female; optString
        // gives "" when gender is missing, so that case keeps "2". No unionid is sent for QQ.
        if("男".equals(response.optString("gender"))){
            sex="0";
        }else if("女".equals(response.optString("gender"))){
            sex="1";
        }

        authLogin(openid,"qq",response.optString("nickname"),response.optString("figureurl_qq_2"),sex,null);
    }

    @Override
    public void onWeiboSuccess(JSONObject response){
        String sex="2";
        // Gender "m" or "f" becomes "0" or "1", and any other value stays "2"; the user id is
        // taken from idstr.
        if("m".equals(response.optString("gender"))){
            sex="0";
        }else if("f".equals(response.optString("gender"))){
            sex="1";
        }

        String openid=response.optString("idstr");
        String name=response.optString("name");
        String avatar=response.optString("profile_image_url");

        authLogin(openid,"wb",name,avatar,sex,null);
    }

    /**
     * Shared by all three providers, with type "wx", "qq" or "wb". It also sends this device's id,
     * device type "0", and the channelId cached in AppCache (empty when none) as deviceToken. Its
     * success branch matches doLogin's, so both paths leave the same token and UserModel in
     * AppCache.
     */
    private void authLogin(String openid,String type,String nickname,String avatar,String sex,String unionid){
        Map<String, String> params = new HashMap<>();
        params.put("openid",openid);
        params.put("deviceId", DeviceUtil.getDeviceId(this));
        params.put("deviceType","0");
        params.put("deviceToken",AppCache.getString("channelId",""));
        params.put("type",type);
        params.put("nickname",nickname);
        params.put("avatar",avatar);
        params.put("sex",sex);
        params.put("unionid",unionid);

        HitRequest request = new HitRequest(this, "https://service.example/app/user/oauthLogin.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    // The top-level data object holds the token plus a nested data object, and
                    // that nested object is what gets saved as the UserModel string.
                    JSONObject data =response.optJSONObject("data");
                    AppCache.putString("token",data.optString("token"));
                    AppCache.putString("UserModel",data.optJSONObject("data").toString());
                    EventBus.getDefault().post(new LoginEvent(true));
                    setResult(RESULT_OK);
                    if(forceLogout){
                        lancherActivity(MainActivity.class);
                    }
                    finish();
                }else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(request);
    }

    /**
     * Checks run in this order: blank number, invalid number, blank password. Each stops at the
     * first failure with its own toast, and only then is a request built.
     */
    private void doLogin() {
        String mobile=row_mobile.getText();
        if(mobile==null || mobile.trim().equals("")){
            showToast("请输入手机号");
            return;
        }

        if(!ValidateUtil.isMobile(mobile)){
            showToast("请输入正确的手机号");
            return;
        }

        String pwd=row_pwd.getText();
        if(pwd==null || pwd.trim().equals("")){
            showToast("请输入密码");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("account",mobile);
        params.put("password", MD5.getMD5String(pwd));
        params.put("deviceId", DeviceUtil.getDeviceId(this));
        params.put("deviceType","0");
        params.put("deviceToken",AppCache.getString("channelId",""));

        HitRequest request = new HitRequest(this, "https://service.example/app/user/login.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    JSONObject data =response.optJSONObject("data");
                    AppCache.putString("token",data.optString("token"));
                    AppCache.putString("UserModel",data.optJSONObject("data").toString());
                    EventBus.getDefault().post(new LoginEvent(true));
                    setResult(RESULT_OK);
                    if(forceLogout){
                        lancherActivity(MainActivity.class);
                    }
                    finish();
                }else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegistActivity returns RESULT_OK only after storing the token and posting LoginEvent, so
        // the user is already signed in. This screen then closes with the same result and
        // forceLogout handling as a direct login.
        if(requestCode==REQUEST_CODE_REGIST && resultCode==RESULT_OK){
            setResult(RESULT_OK);
            if(forceLogout){
                lancherActivity(MainActivity.class);
            }
            finish();
        }
    }
}
