/*
 * Adds QQ, WeChat and Weibo sign-in on top of BaseActivity; subclasses handle results through the
 * onQqLoginSuccess and onWeiboSuccess hooks. QQ and Weibo results come back through
 * onActivityResult, which passes them to the Tencent SDK and to the pending SsoHandler. QQ login
 * has two steps: the login callback stores the openid and access token on the Tencent instance,
 * then a user-info request delivers the profile. Weibo login saves the token with
 * AccessTokenKeeper, then fetches the profile over Volley. The Tencent session is logged out in
 * onRelease.
 */
package com.lansano.fly.base;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lansano.fly.application.ConfigKey;
import com.lansano.fly.utils.RequestManager;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public abstract class BaseLoginActivity extends BaseActivity implements ConfigKey{
    /**
     * Created on the first doQqLogin call and reused after that.
     */
    private Tencent mTencent = null;
    private IUiListener loginListener = null;
    private UserInfo userInfo = null;
    private IUiListener userInfoListener = null;
    /**
     * Set by the login callback and passed along with the profile, because the user-info response
     * arrives separately.
     */
    private String qq_openid = null;
    /**
     * Non-null only while a Weibo authorisation is in progress; every callback clears it.
     */
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private IWXAPI iwxapi = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 11101 are passed to Tencent together with loginListener.
        if(requestCode == 11101){
            Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);//qq点击登录
        }
        // Whenever a Weibo authorisation is pending, the result is forwarded to it whatever the
        // request code is.
        if(mSsoHandler != null)
            mSsoHandler.authorizeCallBack(requestCode,resultCode,data);//微博登录
    }

    protected final void doQqLogin(){
        if (mTencent == null)
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());//qq登录
        // Listeners are built once and kept, so repeated login taps reuse them.
        if (userInfoListener == null) {
            userInfoListener = new IUiListener() {
                @Override
                public void onComplete(Object result) {
                    // Only a JSONObject result reaches the hook; any other result is dropped
                    // without a message.
                    if (result != null && result instanceof JSONObject) {
                        onQqLoginSuccess(qq_openid,(JSONObject)result);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    showToast("获取qq用户信息失败");
                }

                @Override
                public void onCancel() {
                }
            };
        }
        if (loginListener == null) {
            loginListener = new IUiListener() {
                @Override
                public void onComplete(Object value) {
                    if (value != null) {
                        try {
                            JSONObject jo = (JSONObject) value;
                            // A non-zero ret is ignored without a message, and a missing key
                            // throws an exception that is only logged.
                            int ret = jo.getInt("ret");
                            if (ret == 0) {
                                qq_openid = jo.getString("openid");
                                String accessToken = jo.getString("access_token");
                                String expires = jo.getString("expires_in");
                                mTencent.setOpenId(qq_openid);
                                mTencent.setAccessToken(accessToken, expires);
                                // The user-info call runs only after the openid and token are set
                                // on mTencent, because its QQToken is taken from there.
                                userInfo = new UserInfo(BaseLoginActivity.this, mTencent.getQQToken());
                                userInfo.getUserInfo(userInfoListener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    showToast("qq 登录错误");
                }

                @Override
                public void onCancel() {

                }
            };
        }
        // Login starts only when there is no valid session; if a valid session exists, this call
        // does nothing.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", loginListener);
        }

    }


    @Override
    public void onRelease() {
        super.onRelease();
        if(mTencent != null)
            mTencent.logout(this);
    }

    public void onQqLoginSuccess(String qq_openid,JSONObject object){

    }

    /**
     * Only sends the auth request. WeChat answers through wxapi.WXEntryActivity, which posts
     * WxLoginEvent for the subclass to log in with.
     */
    public void wechatLogin(){
        // The WeChat API is created and registered on first use.
        if(iwxapi == null)
            initWx();
        // If the app is not installed, no request is sent and only a toast appears.
        if(!iwxapi.isWXAppInstalled()){
            showToast("微信未安装");
        }else{
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            iwxapi.sendReq(req);
        }
    }

    public void initWx(){
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }


    public void weiboLogin(){
        // A new handler is created for each attempt. Keeping it in the field lets onActivityResult
        // send the result back to it.
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                mSsoHandler = null;
                mAccessToken = oauth2AccessToken;
                // If the token does not hold a valid session, the flow ends with no message and no
                // hook call.
                if (mAccessToken.isSessionValid()) {
                    // 保存 Token
                    AccessTokenKeeper.writeAccessToken(getActivity(), mAccessToken);
                    // The profile URL is built from the token and uid just received.
                    loadWbUserInfo("https://api.weibo.com/2/users/show.json?access_token=" +mAccessToken.getToken()+"&uid="+mAccessToken.getUid());
                }
            }

            @Override
            public void cancel() {
                mSsoHandler = null;
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                mSsoHandler = null;
                showToast("微博登录失败");
            }
        });
    }

    private void loadWbUserInfo(String url){
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onWeiboSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("微博登录失败");
            }
        });
        // A successful response goes unchanged to onWeiboSuccess; a failure only shows a toast.
        RequestManager.addRequest(req,this);
    }

    public void onWeiboSuccess(JSONObject response){

    }
}
