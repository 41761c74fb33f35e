/*
 * Receives the results of WeChat SDK calls. On a successful auth it exchanges the code for
 * access_token and openid, then fetches the user's profile, posts a WxLoginEvent on the default
 * EventBus and finishes. The two HTTP calls go through RequestManager's Volley queue strictly in
 * order, the second started from the first one's success. Every other response, and any failure
 * along the way, closes the activity; a denied auth or a failed exchange also shows a toast.
 */
package com.lansano.fly.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lansano.fly.eventbus.WxLoginEvent;
import com.lansano.fly.utils.RequestManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 微信回调：授权登录得到 code 后，向微信换 access_token/openid，再取用户信息，发出 WxLoginEvent，
 * 由启动页或登录页去做第三方登录。其它回调（分享等）直接关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private IWXAPI iwxapi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // handleIntent returns false when the intent holds nothing the SDK can dispatch. No
        // callback will follow then, so the activity closes at once.
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance can receive a new intent; setIntent keeps getIntent in step with the
        // one the SDK handles.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests sent from WeChat to the app are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only an auth response with ERR_OK and a non-empty code goes on to the exchange. A share
        // result, a cancel or an empty code all take the else branch.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK
                && !TextUtils.isEmpty(((SendAuth.Resp) baseResp).code)) {
            getAccessToken(((SendAuth.Resp) baseResp).code);
        } else {
            // Only a denied auth gets a toast; a user cancel or any other result closes silently.
            if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                Toast.makeText(getApplicationContext(), "微信授权被拒绝", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * The activity stays open while the two requests run. Each outcome ends in finish, either
     * after the event is posted or through onFailure.
     */
    private void getAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WX_APP_ID
                + "&secret=" + WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString yields an empty string for a missing key. An error body without these
                // fields therefore counts as failure instead of sending empty values on.
                String accessToken = response.optString("access_token");
                String openid = response.optString("openid");
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openid)) {
                    onFailure();
                } else {
                    getUserInfo(accessToken, openid);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailure();
            }
        });
        RequestManager.addRequest(request, this);
    }

    private void getUserInfo(String accessToken, final String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The userinfo call can answer with an HTTP success that carries an errcode field.
                // A nonzero errcode counts as failure, while a body without errcode goes through.
                // The event then takes openid from the body, falling back to the exchange's
                // openid, and unionid stays null when missing.
                if (response.has("errcode") && response.optInt("errcode") != 0) {
                    onFailure();
                    return;
                }
                // 性别：微信 1 男 2 女 0 未知
                EventBus.getDefault().post(new WxLoginEvent(response.optString("openid", openid),
                        response.optString("nickname"), response.optString("headimgurl"),
                        response.optString("sex"), response.optString("unionid", null)));
                // The event is posted before the activity closes, so subscribers get it while this
                // screen goes away.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailure();
            }
        });
        RequestManager.addRequest(request, this);
    }

    private void onFailure() {
        // The application context is used because the activity finishes right after the toast is
        // made.
        Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();
        finish();
    }
}
