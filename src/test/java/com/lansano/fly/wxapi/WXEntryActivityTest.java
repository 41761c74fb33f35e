/*
 * Drives the app's WeChat login through the WeChat SDK's message channel against the stub server.
 * Each test taps a WeChat login button and waits for the app's toast that WeChat is not installed.
 * It then fakes WeChat's SendAuth answer, so that WXEntryActivity receives it the way a real reply
 * arrives. The first test logs in from the start screen and checks the new user, the cached user
 * model and the switch to MainActivity. The second goes through LoginActivity and checks that one
 * answer gives one new user and one login, with MainActivity opened only once the start screen
 * gets LoginActivity's result.
 */
package com.lansano.fly.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.start.AppStartActivity;
import com.lansano.fly.application.AppCache;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXEntryActivityTest extends AppTestCase {

    /** WeChat's answer to the app's SendAuth request, sent through the SDK's own channel to WXEntryActivity. */
    private WXEntryActivity weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "none";
        Bundle bundle = new Bundle();
        // toBundle writes the response, including its code and state, into the bundle that
        // WXEntryActivity decodes.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // send starts an activity instead of calling WXEntryActivity directly, so the next started
        // intent is the one the SDK built for this package and class.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // Starting the activity with that very intent makes it handle the answer as it would on a
        // device.
        return start(WXEntryActivity.class, intent);
    }

    private Store.User loggedInUser() {
        // The user the app is logged in as: found on the stub server by the token the app cached,
        // and null before any login.
        return server.store.userByToken(AppCache.getString("token", null));
    }

    @Test
    public void startScreenWeChatButtonLogsIn() throws Exception {
        AppStartActivity startScreen = start(AppStartActivity.class);
        startScreen.findViewById(R.id.btn_login_wx).performClick();
        waitForToast("微信未安装");

        WXEntryActivity entry = weChatAnswers("wx-code-1");
        // Login completes asynchronously through the stub server, so the test polls until the
        // cached token resolves to a user.
        waitFor(() -> loggedInUser() != null);
        Store.User user = loggedInUser();
        assertEquals("wx", user.oauthType);
        assertNotNull(user.unionid);
        assertTrue(user.name.startsWith("微信用户"));
        assertTrue(user.sex.equals("0") || user.sex.equals("1"));
        assertTrue(AppCache.getString("UserModel", "").contains(user.account));
        assertTrue(entry.isFinishing());
        // A finished login closes both the entry activity and the start screen and opens
        // MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(startScreen.isFinishing());
    }

    @Test
    public void oneWeChatAnswerLogsInOnce() throws Exception {
        AppStartActivity startScreen = start(AppStartActivity.class);
        startScreen.findViewById(R.id.btn_login_others).performClick();
        Intent toLogin = nextStarted();
        LoginActivity login = start(LoginActivity.class, toLogin);
        login.findViewById(R.id.auth_wechat).performClick();
        waitForToast("微信未安装");

        // Counted before the answer, so exactly one new user must come of it.
        int users = server.store.users.size();
        weChatAnswers("wx-code-2");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(users + 1, server.store.users.size());
        assertEquals("wx", loggedInUser().oauthType);
        // the start screen does not log in a second time
        long settled = System.currentTimeMillis() + 1000;
        // A one-second wall-clock wait gives a late second login time to start an activity or
        // finish the start screen before the checks below.
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(nextStarted());
        assertFalse(startScreen.isFinishing());

        // Only LoginActivity's RESULT_OK makes the start screen open MainActivity, and it must do
        // so just once.
        shadowOf(startScreen).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }
}
