package com.lansano.fly.service.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.application.AppCache;

/**
 * The app's push receiver: keeps the device's channel id, which the start, login and register
 * requests send, and hands a tapped notification's custom content to MainActivity, whose
 * onResume opens its link.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        if (errorCode == 0) {
            AppCache.putString("channelId", channelId);
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        AppCache.putString("baidu_push_params_cache", customContentString);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
