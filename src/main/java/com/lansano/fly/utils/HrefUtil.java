/*
 * Routes a link string to a screen. A string starting with http opens the web view. Any other
 * string is parsed as JSON, and its href field picks the live-room, web or detail screen. Input
 * that cannot be parsed, or has an unknown href, opens nothing.
 */
package com.lansano.fly.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lansano.fly.activity.main.live.detail.ZhiboDetailActivity;
import com.lansano.fly.activity.main.webview.WebViewActivity;
import com.lansano.fly.activity.main.webview.ZhiboRoomActivity;

import org.json.JSONObject;

public class HrefUtil {

    public static void handleHref(Context context, String hrefData) {
        if (null == context || TextUtils.isEmpty(hrefData)) {
            return;
        }

        if (hrefData.startsWith("http")) {	// 直接点开http页面
            Bundle bundle = new Bundle();
            bundle.putString("url", hrefData);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, WebViewActivity.class);
            // NEW_TASK lets this start work from a non-Activity context, such as an application or
            // service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        // 否则进行json解析
        JSONObject jsonObject = null;

        // A parse failure leaves jsonObject null, so the method ends without opening anything.
        try {
            jsonObject = new JSONObject(hrefData);
        } catch (Exception e) {
        }

        // An href of "live" matches a branch that does nothing.
        if (null != jsonObject && jsonObject.has("href")) {

            String hrefObject = jsonObject.optString("href");

            if ("room".equals(hrefObject)) {	// 跳转到进入直播间
                String url = jsonObject.optString("url", null);

                if (!TextUtils.isEmpty(url)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    Intent intent = new Intent(context, ZhiboRoomActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if ("live".equals(hrefObject)) {	// 跳转到生活
            } else if ("zhibo".equals(hrefObject)) {	// 跳转到直播
                // Both zhiboType and ID must be non-empty. Type "3" opens the url field in the web
                // view, and any other type opens the detail screen by ID. For example,
                // {"href":"zhibo","zhiboType":"1","ID":"42"} opens the detail screen with ID "42".
                String zhiboType = jsonObject.optString("zhiboType", null);
                String ID = jsonObject.optString("ID", null);

                if (!TextUtils.isEmpty(zhiboType) && !TextUtils.isEmpty(ID)) {
                    if("3".equals(zhiboType)){
                        Bundle bundle = new Bundle();
                        // optString with no default gives an empty string when url is absent, and
                        // the web view is started anyway.
                        bundle.putString("url", jsonObject.optString("url"));
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", ID);
                        Intent intent = new Intent(context, ZhiboDetailActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }
            }
        }
    }
}
