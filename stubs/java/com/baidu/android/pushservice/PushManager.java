// Stand-in for the Baidu push SDK's PushManager: there is no push service here. startWork binds at
// once: it sends the app's PushMessageReceiver a bind with a channel id made for this device on the
// first call and kept in the stand-in's own preferences.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        String channelId = prefs.getString("channel_id", null);
        if (channelId == null) {
            channelId = String.valueOf(Math.abs(new Random().nextLong()));
            prefs.edit().putString("channel_id", channelId).apply();
        }
        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        bind.setPackage(context.getPackageName());
        bind.putExtra("error_code", 0);
        bind.putExtra("appid", String.valueOf(Math.abs(apiKey.hashCode())));
        bind.putExtra("user_id", channelId);
        bind.putExtra("channel_id", channelId);
        bind.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(bind);
    }
}
