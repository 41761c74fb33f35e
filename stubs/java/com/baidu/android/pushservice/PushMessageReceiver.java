// Stand-in for the Baidu push SDK's PushMessageReceiver: the app's receiver extends it and is
// registered in the manifest for ACTION_RECEIVE and ACTION_NOTIFICATION_CLICK. A bind comes from
// PushManager.startWork. A tapped notification is a broadcast to the app's package:
//   new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage("com.lansano.fly")
//       .putExtra("title", "...").putExtra("description", "...").putExtra("custom_content", "{\"href\":\"live\"}")
// or, on a device: adb shell am broadcast -a com.baidu.android.pushservice.action.notification.CLICK
//   -p com.lansano.fly --es title ... --es description ... --es custom_content '{"href":"live"}'
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra("error_code", 0), intent.getStringExtra("appid"),
                    intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"), intent.getStringExtra("request_id"));
        } else if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
