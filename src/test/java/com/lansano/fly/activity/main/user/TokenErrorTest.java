/*
 * Tests of what happens when the server answers with the token-error code. A user is logged in
 * here, and then the server issues a new token so that the cached one is stale. A request from an
 * activity or from a fragment's tab list then brings up the alert. confirmForcedLogout presses its
 * positive button and checks the logout and the intent that opens the login screen.
 */
package com.lansano.fly.activity.main.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.collection.CollectionActivity;
import com.lansano.fly.activity.main.user.profile.name.NameActivity;
import com.lansano.fly.application.AppCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.Store;

import static com.lansano.fly.activity.main.user.LoginActivityTest.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A request answered with the token-error code: the dialog, then logged out and LoginActivity with forceLogout. */
public class TokenErrorTest extends AppTestCase {

    /** logged in here, then on another device: the token cached here is no longer valid */
    private Store.User loggedInElsewhere(String account) {
        // loginAs caches this user's token; the store's login then issues another, which makes the
        // cached one stale.
        Store.User user = loginAs(account);
        server.store.login(user);
        return user;
    }

    /** confirms the token-error dialog; returns the login screen it opened */
    private Intent confirmForcedLogout(Activity activity) throws Exception {
        // the loading dialog shows first; the alert comes with the answer
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的账号在其他设备登录！", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // The positive button closes the screen, clears token and UserModel from AppCache and
        // starts the login screen.
        dialog.findViewById(R.id.btn_pos).performClick();
        assertTrue(activity.isFinishing());
        assertNull(AppCache.getString("token", null));
        assertNull(AppCache.getString("UserModel", null));
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("forceLogout", false));
        // Exactly these two flags, so the login screen starts a fresh task with the old screens
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        return login;
    }

    @Test
    public void activityTokenErrorForcesLoginThenHome() throws Exception {
        Store.User me = loggedInElsewhere("13800000051");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameActivity.class).putExtra("data", "name");
        NameActivity name = start(NameActivity.class, intent);
        ((TextView) name.findViewById(R.id.edittext)).setText("新名字");
        name.findViewById(R.id.toolbar_submit).performClick();
        Intent forced = confirmForcedLogout(name);
        // The refused edit leaves the name the store gave the account, its last four digits after
        // 用户.
        assertEquals("用户0051", me.name);

        // The intent carries forceLogout, so a successful login goes on to MainActivity.
        LoginActivity login = start(LoginActivity.class, forced);
        input(login, R.id.row_mobile, "13800000051");
        input(login, R.id.row_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(me.token, AppCache.getString("token", null));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fragmentTokenErrorForcesLogin() throws Exception {
        loggedInElsewhere("13800000052");
        CollectionActivity collections = start(CollectionActivity.class);
        // the news tab loads half a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        confirmForcedLogout(collections);
    }
}
