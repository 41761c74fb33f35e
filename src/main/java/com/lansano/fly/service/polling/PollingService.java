/*
 * Runs one poll per start. Without a saved token, or when the cached user has turned messages off,
 * the service stops at once; otherwise it fetches page 1 of the user's messages and stops itself
 * from whichever Volley callback runs. handleMessages compares the unread IDs against those saved
 * in AppCache by the previous poll, so an unread message raises a notification at most once while
 * it stays unread on page 1. notifyMessages posts all fresh messages as a single notification.
 */
package com.lansano.fly.service.polling;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.activity.main.msg.MessageListActivity;
import com.lansano.fly.activity.main.msg.MessageModel;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息轮询服务：PollingUtils 每 10 分钟启动一次。已登录且未关闭消息接收时，向 user/queryMsg.do 取第一页消息，
 * 对未读且上次没提示过的消息发一条通知，点开进入消息列表。
 */
public class PollingService extends Service {

    private static final String CHANNEL_ID = "fly_message";
    /**
     * One fixed ID, so each new notification replaces the one before instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1000;
    /**
     * 上次轮询看到的未读消息 ID，逗号分隔
     */
    private static final String KEY_UNREAD_IDS = "PollingService_unread_ids";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String token = AppCache.getString("token", null);
        // A null or blank token stops the service before any request is made.
        if (token == null || token.trim().equals("") || !isReceiveMessage()) {
            // stopSelf(startId) stops the service only if this is the latest start, so a newer
            // start still waiting for its response keeps it running.
            stopSelf(startId);
            // NOT_STICKY means the system does not restart the service if the process is killed;
            // the next scheduled start polls again.
            return START_NOT_STICKY;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        HitRequest request = new HitRequest(this, "https://api.example/fvb-2-0-0/app/user/queryMsg.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("code") == 0) {
                    handleMessages(response.optJSONArray("data"));
                }
                stopSelf(startId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelf(startId);
            }
        });
        RequestManager.addRequest(request, this);
        return START_NOT_STICKY;
    }

    /**
     * 用户在设置里关闭了消息接收（messageStatus "0"）时不提示
     */
    private boolean isReceiveMessage() {
        // The user is cached as Gson JSON under the UserModel class name; no cached user, or one
        // that parses to null, counts as receiving messages.
        String json = AppCache.getString(UserModel.class.getSimpleName(), null);
        if (json == null || json.trim().equals("")) {
            return true;
        }
        UserModel userModel = new Gson().fromJson(json, UserModel.class);
        return userModel == null || !"0".equals(userModel.getMessageStatus());
    }

    private void handleMessages(JSONArray data) {
        Set<String> notified = new HashSet<>();
        String last = AppCache.getString(KEY_UNREAD_IDS, "");
        // The saved list is comma-joined; splitting an empty string gives one empty element, which
        // the check below drops.
        for (String id : last.split(",")) {
            if (!id.equals("")) {
                notified.add(id);
            }
        }
        Gson gson = new Gson();
        List<String> unread = new ArrayList<>();
        List<MessageModel> fresh = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                MessageModel model = gson.fromJson(data.optJSONObject(i).toString(), MessageModel.class);
                // Only messages whose isRead is "0" count as unread; any other value, including
                // null, is skipped.
                if (model == null || !"0".equals(model.getIsRead())) {
                    continue;
                }
                unread.add(model.getID());
                if (!notified.contains(model.getID())) {
                    fresh.add(model);
                }
            }
        }
        // The saved list is replaced, not merged, with this page's unread IDs; e.g. saved "3,5"
        // with unread 5 and 7 now notifies for 7 and saves "5,7".
        AppCache.putString(KEY_UNREAD_IDS, TextUtils.join(",", unread));
        if (fresh.size() > 0) {
            notifyMessages(fresh);
        }
    }

    private void notifyMessages(List<MessageModel> fresh) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating a channel whose ID already
            // exists does not reset the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title;
        String text;
        // A single message shows its own title and content; e.g. three fresh messages show the app
        // name and "您有3条新消息".
        if (fresh.size() == 1) {
            title = fresh.get(0).getMsg_title();
            text = fresh.get(0).getMsg_content();
        } else {
            title = "Fly排球";
            text = "您有" + fresh.size() + "条新消息";
        }
        Intent intent = new Intent(this, MessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent across polls.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
