/*
 * Tests of the push receiver. Idling the looper binds push, which caches a channel id, and logging
 * in sends that id to the server as the device token. tapped broadcasts a notification click to
 * the app's own package and expects the receiver to start MainActivity in a new task. It then
 * starts that activity with the intent, so the JSON in custom_content decides where it goes.
 */
package com.lansano.fly.service.push;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.live.detail.ZhiboDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.utils.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.LiveSeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiverTest extends AppTestCase {

    /** the push service's tapped notification; MainActivity opened by the receiver */
    private MainActivity tapped(String customContent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
                .putExtra("title", "Fly排球").putExtra("description", "新消息").putExtra("custom_content", customContent));
        // The broadcast is delivered on the main looper, so it must idle before the receiver has
        // started anything.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The receiver starts the activity from outside any activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return start(MainActivity.class, main);
    }

    @Test
    public void boundChannelReachesTheServerAndTappedNotificationsOpenTheirLinks() throws Exception {
        // Lets push binding finish so that "channelId" is cached before login reads it.
        shadowOf(Looper.getMainLooper()).idle();
        String channel = AppCache.getString("channelId", "");
        assertFalse(channel.isEmpty());
        server.store.newUser("13800000061", MD5.getMD5String("123456"), "推送用户");
        LoginActivity login = start(LoginActivity.class);
        type(login.findViewById(R.id.row_mobile), R.id.edit_input, "13800000061");
        type(login.findViewById(R.id.row_pwd), R.id.edit_input, "123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(channel, server.store.userByAccount("13800000061").deviceToken);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Seeds a playback stream and returns its ID for the link.
        String stream = LiveSeed.playback(server, "决赛", 1);
        // A "zhibo" link opens the live detail screen with the ID from the JSON.
        tapped("{\"href\":\"zhibo\",\"zhiboType\":\"1\",\"ID\":\"" + stream + "\"}");
        Intent detail = nextStarted();
        assertEquals(ZhiboDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(stream, detail.getStringExtra("ID"));

        MainActivity main = tapped("{\"href\":\"live\"}");
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mainTabMenu);
        // A "live" link selects the third bottom tab, index 2.
        assertTrue(tabs.getChildAt(2).findViewById(R.id.hitTextView).isSelected());
    }
}
