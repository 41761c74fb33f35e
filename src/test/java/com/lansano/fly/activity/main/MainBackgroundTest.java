/*
 * Robolectric tests of the home screen's background work against the stub server. Each test drives
 * MainActivity through the static helpers home, idle and tab from MainActivityTest, then waits on
 * server.store or Android shadows for the effect, because that work finishes asynchronously. The
 * first test checks that opening the app reports a device type of "0". It also checks that an
 * update dialog appears only after the store is given version 2, and that confirming it starts a
 * view intent for the download URL. The second test checks that polling starts only after the
 * permission result, and that unread messages become a single notification. The third sets a fixed
 * position and city and checks that they reach AppCache and the user's record on the server.
 */
package com.lansano.fly.activity.main;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.service.polling.PollingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static com.lansano.fly.activity.main.MainActivityTest.home;
import static com.lansano.fly.activity.main.MainActivityTest.idle;
import static com.lansano.fly.activity.main.MainActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's background work: openApp.do, the update check, message polling, the location. */
public class MainBackgroundTest extends AppTestCase {

    @Test
    public void startReportsOpeningAndOffersNewerVersion() throws Exception {
        // The count is taken before opening, so the check holds whatever earlier tests left in
        // appOpens. The new report is then the entry at index opens.
        int opens = server.store.appOpens.size();
        home();
        waitFor(() -> server.store.appOpens.size() == opens + 1);
        assertEquals("0", server.store.appOpens.get(opens).get("deviceType"));
        // The main looper is advanced 2100 ms, real threads get half a second, and anything they
        // posted is then drained. This way the null check means no dialog was offered, not that
        // the check had not finished yet.
        idle(2100);
        Thread.sleep(500);
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());

        // With version 2 and name "2.0" in the store, the next opening is expected to show the
        // dialog, whose message starts with that version name.
        server.store.version = 2;
        server.store.versionName = "2.0";
        home();
        idle(2100);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString().startsWith("发现新版本2.0"));
        // btn_pos is the dialog's confirm button. Its click must start an ACTION_VIEW intent whose
        // data string equals store.versionUrl.
        dialog.findViewById(R.id.btn_pos).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.store.versionUrl, download.getDataString());
    }

    @Test
    public void pollingAfterPermissionsTellsOfNewUnreadMessages() throws Exception {
        Store.User user = loginAs("13800000023");
        server.store.message(user, 1, "新评论", "有人评论了你的帖子");
        MainActivity a = home().get();
        // Opening alone starts no service; polling waits for the permission answer below.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // A new int array holds only zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every requested permission is reported as granted.
        int[] granted = new int[perms.length];
        a.onRequestPermissionsResult(10000, perms, granted);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PollingService.class.getName(), service.getComponent().getClassName());

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // A real PollingService is built from the captured intent and given one start command. Its
        // notification arrives asynchronously, hence the wait on the manager's count.
        Robolectric.buildService(PollingService.class, service).create().startCommand(0, 1);
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新评论", shadowOf(n).getContentTitle());
        assertEquals("有人评论了你的帖子", shadowOf(n).getContentText());

        // Clearing first means the count only returns to 1 when the second poll posts. With two
        // new messages the text becomes a count summary, "您有2条新消息", instead of one message's title
        // and text.
        nm.cancelAll();
        server.store.message(user, 3, "新粉丝", "a 关注了你");
        server.store.message(user, 3, "新粉丝", "b 关注了你");
        Robolectric.buildService(PollingService.class, service).create().startCommand(0, 2);
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("您有2条新消息", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void locationIsCachedAndItsCitySentToTheServer() throws Exception {
        // The fly.* properties fix the latitude, longitude and city, and exactly these strings are
        // expected in the store and in AppCache.
        System.setProperty("fly.latitude", "29.87");
        System.setProperty("fly.longitude", "121.55");
        System.setProperty("fly.city", "宁波市");
        try {
            Store.User user = loginAs("13800000024");
            MainActivity a = home().get();
            tab(a, 4);
            // The city reaches the server's user record asynchronously, so the test waits on
            // user.city before reading the cache.
            waitFor(() -> "宁波市".equals(user.city));
            assertEquals("29.87", AppCache.getString("latitude", null));
            assertEquals("121.55", AppCache.getString("longitude", null));
            assertEquals("宁波市", AppCache.getString("city", null));
        } finally {
            System.clearProperty("fly.latitude");
            System.clearProperty("fly.longitude");
            System.clearProperty("fly.city");
        }
    }
}
