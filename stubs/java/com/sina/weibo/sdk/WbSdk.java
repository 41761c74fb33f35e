// Stand-in for the Weibo SDK's WbSdk: Weibo sign-in is not rebuilt here, so there is nothing to set up.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    public static void install(Context context, AuthInfo info) {
    }
}
