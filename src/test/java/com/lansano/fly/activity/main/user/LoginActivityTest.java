/*
 * Tests for LoginActivity against the stub server: phone login, the order of field checks and the
 * server's error messages, and QQ and Weibo sign-in. The sign-in services are driven by fly.qq.*
 * and fly.weibo.uid system properties, which clearSignInServices removes after each test. Every
 * successful path must finish the screen, cache the server's token and the user JSON that
 * cachedUser parses, and, for phone login, update the drawer header of the MainActivity that
 * opened it. oauthUser looks accounts up on the server by provider type and openid to check what
 * sign-in created.
 */
package com.lansano.fly.activity.main.user;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.MD5;

import org.junit.After;
import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    /**
     * row is the ID of a row container; the editable field is its edit_input child.
     */
    static void input(Activity activity, int row, String text) {
        ((TextView) activity.findViewById(row).findViewById(R.id.edit_input)).setText(text);
    }

    static UserModel cachedUser() {
        // Parses the cached user JSON; Gson returns null when nothing is cached.
        return new Gson().fromJson(AppCache.getString("UserModel", null), UserModel.class);
    }

    /**
     * Returns the first stored user with this provider type and openid, or null.
     */
    private Store.User oauthUser(String type, String openid) {
        for (Store.User u : server.store.users) {
            if (type.equals(u.oauthType) && openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    @After
    public void clearSignInServices() {
        System.clearProperty("fly.qq.openid");
        System.clearProperty("fly.qq.nickname");
        System.clearProperty("fly.qq.gender");
        System.clearProperty("fly.weibo.uid");
    }

    @Test
    public void phoneLoginCachesTheUserAndTheDrawerLearnsIt() throws Exception {
        // The store keeps the MD5 of the password, not the plain text.
        server.store.newUser("13800000011", MD5.getMD5String("secret1"), "老王");
        MainActivity main = start(MainActivity.class);
        View header = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
        TextView name = (TextView) header.findViewById(R.id.user_name);
        // The header shows "登录" while nobody is logged in.
        assertEquals("登录", name.getText().toString());

        // the phone-state permission is denied
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        header.findViewById(R.id.btn_profile).performClick();
        LoginActivity login = start(LoginActivity.class, nextStarted());
        input(login, R.id.row_mobile, "13800000011");
        input(login, R.id.row_pwd, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Finishing with RESULT_OK is what lets the waiting MainActivity refresh its header.
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(server.store.userByAccount("13800000011").token, AppCache.getString("token", null));
        // the device still sends an ID of its own
        assertTrue(server.store.userByAccount("13800000011").deviceId.matches("[0-9a-f]{32}"));
        assertEquals("老王", cachedUser().getName());
        // The same header TextView now shows the name, without restarting MainActivity.
        assertEquals("老王", name.getText().toString());
    }

    @Test
    public void loginChecksTheFieldsAndShowsTheServersMessage() throws Exception {
        server.store.newUser("13800000012", MD5.getMD5String("secret2"), "小李");
        LoginActivity login = start(LoginActivity.class);
        View button = login.findViewById(R.id.btn_login);
        button.performClick();
        // The client checks an empty number, a malformed number (7 digits here) and an empty
        // password; wrong password and unknown number come back from the server.
        waitForToast("请输入手机号");
        input(login, R.id.row_mobile, "1380000");
        button.performClick();
        waitForToast("请输入正确的手机号");
        input(login, R.id.row_mobile, "13800000012");
        button.performClick();
        waitForToast("请输入密码");
        input(login, R.id.row_pwd, "secret3");
        button.performClick();
        waitForToast("密码错误");
        input(login, R.id.row_mobile, "13800000019");
        button.performClick();
        waitForToast("该手机号未注册");

        // After every failure the screen stays open and no token is cached.
        assertFalse(login.isFinishing());
        assertNull(AppCache.getString("token", null));
    }

    @Test
    public void qqAndWeiboSignInMakeOrFindTheAccount() throws Exception {
        System.setProperty("fly.qq.openid", "qq-openid-77");
        System.setProperty("fly.qq.nickname", "排球QQ");
        // The QQ gender "女" is stored as sex "1".
        System.setProperty("fly.qq.gender", "女");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.auth_qq).performClick();
        waitFor(login::isFinishing);
        Store.User qq = oauthUser("qq", "qq-openid-77");
        assertEquals("排球QQ", qq.name);
        assertEquals("1", qq.sex);
        assertEquals(qq.token, AppCache.getString("token", null));
        assertEquals(qq.account, cachedUser().getAccount());

        // Weibo's profile of this uid says gender "f"
        System.setProperty("fly.weibo.uid", "wb-uid-3");
        login = start(LoginActivity.class);
        login.findViewById(R.id.auth_weibo).performClick();
        waitFor(login::isFinishing);
        Store.User wb = oauthUser("wb", "wb-uid-3");
        assertEquals("1", wb.sex);
        assertEquals(wb.name, cachedUser().getName());
        assertEquals(wb.token, AppCache.getString("token", null));

        // A second QQ sign-in with the same openid finds the existing account: the user count is
        // unchanged and its token is cached.
        int users = server.store.users.size();
        login = start(LoginActivity.class);
        login.findViewById(R.id.auth_qq).performClick();
        waitFor(login::isFinishing);
        assertEquals(users, server.store.users.size());
        assertEquals(qq.token, AppCache.getString("token", null));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
