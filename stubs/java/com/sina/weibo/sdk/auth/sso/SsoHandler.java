// Stand-in for the Weibo SDK's SsoHandler: Weibo sign-in is not rebuilt here. authorize() hands
// back a token at once, its uid from the system property "fly.weibo.uid".
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.UUID;

public class SsoHandler {

    // a sign-in lasts 30 days, in seconds
    private static final long EXPIRES_IN = 30L * 24 * 3600;

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        Oauth2AccessToken token = new Oauth2AccessToken(System.getProperty("fly.weibo.uid", "wb-uid-1"),
                UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""), EXPIRES_IN);
        listener.onSuccess(token);
    }

    /** No Weibo screen is opened here, so no result ever comes back to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
