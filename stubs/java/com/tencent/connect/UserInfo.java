// Stand-in for the QQ SDK's UserInfo: the QQ profile service is not rebuilt here. getUserInfo
// answers the signed-in user's nickname, figureurl_qq_2 and gender from the system properties
// "fly.qq.nickname", "fly.qq.avatar" and "fly.qq.gender".
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(100030, "未登录", null));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("msg", "");
            response.put("nickname", System.getProperty("fly.qq.nickname", "QQ用户"));
            response.put("figureurl_qq_2", System.getProperty("fly.qq.avatar", ""));
            response.put("gender", System.getProperty("fly.qq.gender", "男"));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        listener.onComplete(response);
    }
}
