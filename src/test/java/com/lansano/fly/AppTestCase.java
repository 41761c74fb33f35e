package com.lansano.fly;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.utils.MD5;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: stubs/server on a free loopback port, the app pointed at it through
 * the "fly.server" setting, and helpers to wait for Volley's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("fly.server", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshEventBus() throws Exception {
        // activities of earlier tests stay registered on the static default bus otherwise
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A user of stubs/server, logged in on the device as after user/login.do. */
    protected Store.User loginAs(String account) {
        Store.User user = server.store.userByAccount(account);
        if (user == null) {
            user = server.store.newUser(account, MD5.getMD5String("123456"), "用户" + account.substring(7));
        }
        AppCache.putString("token", server.store.login(user));
        AppCache.putString("UserModel", new Gson().toJson(user));
        return user;
    }

    protected <T extends Activity> T start(Class<T> clz) {
        return start(clz, new Intent(RuntimeEnvironment.getApplication(), clz));
    }

    protected <T extends Activity> T start(Class<T> clz, Intent intent) {
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive from its own threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** the container holds this many tabs, one of them shown */
    protected static void assertTabs(ViewGroup content, int tabs) {
        int visible = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            visible += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(tabs, content.getChildCount());
        assertEquals(1, visible);
    }

    protected void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }
}
