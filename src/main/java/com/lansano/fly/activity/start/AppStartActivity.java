/*
 * Runs the launch screen: it starts InitialService, then either shows a cached ad image or the
 * login choices. It moves to the main screen on a skip tap, after a 3-second ad timer unless a
 * login was started, at once when no ad is shown and isLogin() holds, on any result from the
 * register or login screens, or after a successful WeChat sign-in. The WeChat path sends an auth
 * request through the SDK; the reply arrives as a WxLoginEvent on EventBus and is posted to the
 * oauthLogin endpoint. On success, the returned token and user JSON go into AppCache, where the
 * profile screens read the user record back.
 */
package com.lansano.fly.activity.start;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.user.RegistActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.application.ConfigKey;
import com.lansano.fly.base.AbstractActivity;
import com.lansano.fly.eventbus.WxLoginEvent;
import com.lansano.fly.model.AdsModel;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.service.InitialService;
import com.lansano.fly.utils.DeviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class AppStartActivity extends AbstractActivity implements ConfigKey {

    private ImageView imageview = null;
    private View btn_skip = null;
    /**
     * Hidden while an ad is shown and made visible when an ad record exists but its image file is
     * missing; with no ad record its visibility is left as the layout sets it.
     */
    private View login_layout = null;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_app_start;
    }

    @Override
    public void onInitRootLayout() {

        imageview = (ImageView) findViewById(R.id.imageview);

        login_layout = findViewById(R.id.login_layout);


        btn_skip = findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_skip.setVisibility(View.GONE);
                gotoMain();
            }
        });

        findViewById(R.id.btn_login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the WeChat request so a pending ad timer will not jump to the main
                // screen mid-login.
                isToLogin = true;
                wechatLogin();
            }
        });

        findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isToLogin = true;
                // the screen opened now answers WeChat's sign-in itself: one answer logs in once
                EventBus.getDefault().unregister(AppStartActivity.this);
                lancherActivity(RegistActivity.class, LOGIN_CODE);
            }
        });

        findViewById(R.id.btn_login_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isToLogin = true;
                // the screen opened now answers WeChat's sign-in itself: one answer logs in once
                EventBus.getDefault().unregister(AppStartActivity.this);
                lancherActivity(LoginActivity.class, LOGIN_CODE);
            }
        });

        Intent service = new Intent(this, InitialService.class);
        startService(service);

        boolean isDisplayAds = false;

        // The ad record is keyed by AdsModel's full class name, unlike the user record, which uses
        // the simple name.
        String content = AppCache.getString(AdsModel.class.getName(), null);
        if (content == null || content.trim().equals("")) {
            isDisplayAds = false;
        } else {
            Gson gson = new Gson();
            AdsModel model = gson.fromJson(content, AdsModel.class);
            // The file name is derived from the ad's image address and looked up under
            // InitialService's path; the same pair builds the file URI below.
            File file = new File(InitialService.getPath(), InitialService.getFileName(model.getImg()));
            if (file == null || !file.exists()) {
                login_layout.setVisibility(View.VISIBLE);
                isDisplayAds = false;
            } else {
                String uri = "file:///" + InitialService.getPath() + InitialService.getFileName(model.getImg());
                ImageLoader.getInstance().displayImage(uri, imageview);
                login_layout.setVisibility(View.GONE);
                isDisplayAds = true;
            }
        }

        // Registered here and unregistered in onRelease or when the register or other-login screen
        // opens.
        EventBus.getDefault().register(this);

        // With an ad shown, the timer decides; without one, a logged-in user skips straight to
        // main and anyone else stays on the login choices.
        if (isDisplayAds) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if(!isToLogin) {
                        gotoMain();
                    }
                }
            };
            handler = new Handler();
            // The ad stays on screen for 3000 ms before the runnable fires.
            handler.postDelayed(runnable,3000);
        } else if (isLogin()) {
            gotoMain();
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        EventBus.getDefault().unregister(this);
    }

    private Runnable runnable = null;
    private Handler handler = null;

    /**
     * Set by each of the three login buttons; the ad runnable checks it and does nothing once it
     * is true.
     */
    private boolean isToLogin = false;

    /**
     * Request code for the register and login screens; onActivityResult does not check it.
     */
    private final int LOGIN_CODE = 1000;

    private void gotoMain() {
        // The ad's delayed runnable must not open the main screen a second time.
        if (handler != null)
            handler.removeCallbacks(runnable);
        lancherActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result, including a cancel, leads to the main screen.
        gotoMain();
    }

    //微信登录**************************************************************************************************

    private IWXAPI iwxapi = null;

    public void wechatLogin() {
        if (iwxapi == null) {
            // The WeChat API object is created lazily on the first login tap and reused
            // afterwards.
            initWx();
        }
        if (!iwxapi.isWXAppInstalled()) {
            showToast("微信未安装");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Asks WeChat for the user-info scope; the answer comes back as the WxLoginEvent
            // handled below.
            req.scope = "snsapi_userinfo";
            req.state = "none";
            iwxapi.sendReq(req);
        }
    }

    public void initWx() {
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * With EventBus's default thread mode, this runs on whichever thread posts the event.
     */
    @Subscribe
    public void handleWxLoginEvent(WxLoginEvent event) {
        // WeChat sex (1 male, 2 female) mapped to the app's codes (0 male, 1 female, 2 unknown)
        String sex = "2";
        if ("1".equals(event.getSex())) {
            sex = "0";
        } else if ("2".equals(event.getSex())) {
            sex = "1";
        }
        // "wx" tells the server the openid and unionid come from WeChat.
        authLogin(event.getOpenid(), "wx", event.getNickname(), event.getAvatar(), sex, event.getUnionid());
    }

    private void authLogin(String openid, String type, String nickname, String avatar, String sex, String unionid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        params.put("deviceId", DeviceUtil.getDeviceId(this));
        params.put("deviceType", "0");
        // The device token is whatever is cached under "channelId", or an empty string if nothing
        // is stored.
        params.put("deviceToken", AppCache.getString("channelId", ""));
        params.put("type", type);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("sex", sex);
        params.put("unionid", unionid);

        HitRequest request = new HitRequest(this, "https://api.example/v2/app/user/oauthLogin.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    // The user record sits one level deeper, in data.data, while the token is in
                    // data; both are cached before the main screen opens.
                    JSONObject data = response.optJSONObject("data");
                    AppCache.putString("token", data.optString("token"));
                    AppCache.putString(UserModel.class.getSimpleName(), data.optJSONObject("data").toString());
                    lancherActivity(MainActivity.class);
                    finish();
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());

        executeRequest(request);
    }

}
