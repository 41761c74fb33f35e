// Stand-in for the QQ SDK's Tencent: QQ sign-in and sharing are not rebuilt here. login() hands
// back a signed-in identity at once (openid from the system property "fly.qq.openid"), and
// shareToQQ() reports the share as done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    // a sign-in lasts 90 days, in seconds
    private static final long EXPIRES_IN = 90L * 24 * 3600;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** No QQ screen is opened here, so no result ever comes back for the SDK to take. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    /** Signs in at once: the listener gets {ret, openid, access_token, expires_in}. */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", System.getProperty("fly.qq.openid", "qq-openid-1"));
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("expires_in", String.valueOf(EXPIRES_IN));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return -1;
        }
        listener.onComplete(response);
        return 0;
    }

    public void logout(Context context) {
        qqToken.clear();
    }

    /** Reports the share as done at once. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
        }
        listener.onComplete(response);
    }
}
