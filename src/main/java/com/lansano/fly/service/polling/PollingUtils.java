/*
 * Schedules a repeating alarm that starts PollingService every ten minutes, and cancels it again.
 * The start method also launches the service at once. The stop method rebuilds the same component,
 * action and request code 0, so its PendingIntent matches the one the alarm was registered with.
 */
package com.lansano.fly.service.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtils {

    /**
     * 开启轮询服务
     * @param context
     */
    public static void startPollingService(Context context) {
        //获取AlarmManager系统服务
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 1.创建服务Intent
        Intent intent = new Intent(context, PollingService.class);

        // 2.自定义Action
        intent.setAction("com.lansano.fly.service.polling.PollingService");
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent, so calling start again replaces
        // the existing alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 3.不管第一次还是以后，都立即执行，再间隔10分钟执行
        long triggerAtTime = SystemClock.elapsedRealtime();

        // 执行PendingIntent
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,1000 * 60 * 10, pendingIntent);

        //立即执行
        Intent startInd = new Intent(context, PollingService.class);
        context.startService(startInd);
    }

    /**
     * 关闭轮询
     * @param context
     */
    public static void stopPollingService(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PollingService.class);
        intent.setAction("com.lansano.fly.service.polling.PollingService");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 取消正在执行的服务
        manager.cancel(pendingIntent);
    }
}
