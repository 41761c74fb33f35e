/*
 * Robolectric tests that drive MainActivity through its bottom tabs, title filter, drawer, back
 * key and cached push payloads, then check which fragment is shown and which screen intent was
 * started. Every helper that acts on the activity then idles the main looper, so posted work and
 * fragment transactions finish before the assertions. Tests that involve login call loginAs from
 * the base case partway through and repeat the same clicks. This shows guarded entries switching
 * from the login screen to their real targets.
 */
package com.lansano.fly.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.attention.AttentionUserListActivity;
import com.lansano.fly.activity.main.circle.ArticleContainerFragment;
import com.lansano.fly.activity.main.circle.ArticleFragment;
import com.lansano.fly.activity.main.circle.add.AddArticleActivity;
import com.lansano.fly.activity.main.circle.user.UserArticleListActivity;
import com.lansano.fly.activity.main.collection.CollectionActivity;
import com.lansano.fly.activity.main.feedback.FeedbackActivity;
import com.lansano.fly.activity.main.info.InfoFragment;
import com.lansano.fly.activity.main.invitation.InvitationFragment;
import com.lansano.fly.activity.main.invitation.add.AddActivityActivity;
import com.lansano.fly.activity.main.invitation.user.UserInvitationListActivity;
import com.lansano.fly.activity.main.live.LiveFragment;
import com.lansano.fly.activity.main.live.back.PlaybackActivity;
import com.lansano.fly.activity.main.live.detail.ZhiboDetailActivity;
import com.lansano.fly.activity.main.msg.MessageListActivity;
import com.lansano.fly.activity.main.msg.SysMessageListActivity;
import com.lansano.fly.activity.main.setting.SettingActivity;
import com.lansano.fly.activity.main.site.SiteFragment;
import com.lansano.fly.activity.main.site.user.UserSiteListActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.user.profile.ProfileActivity;
import com.lansano.fly.activity.main.webview.WebViewActivity;
import com.lansano.fly.activity.main.webview.ZhiboRoomActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.widget.toolbar.TitleMenuView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * Advances the paused main looper's clock by millis, running every task that falls due in that
     * span; tab, tapFilter and push rely on this so delayed transactions and posts have run before
     * anything is checked.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Index counts from zero across the tab bar's children; the half-second idle lets the fragment
     * switch complete before the caller inspects the container.
     */
    static void tab(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.mainTabMenu)).getChildAt(index).performClick();
        idle(500);
    }

    /** the home screen, past the permission request it opens on start */
    static ActivityController<MainActivity> home() {
        // setup drives the activity through create, start, resume and visible, so the permission
        // request it fires on start is already queued.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Taking the permission intent off the started-activity queue here means later nextStarted
        // calls see only intents caused by the test itself.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        return c;
    }

    /** the one fragment shown in the container (the circle tab keeps its lists in the activity too) */
    private static Fragment shown(MainActivity a, int container) {
        // Only non-hidden fragments in the given container are counted, and the check of exactly
        // one catches tab switches that stack visible copies instead of hiding the previous tab.
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getId() == container && !f.isHidden()) {
                shown.add(f);
            }
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** any view with this id shown inside v */
    private static boolean showing(View v, int id) {
        // isShown also requires every ancestor to be visible, so a loading layout inside a hidden
        // parent counts as not showing; the search goes depth first and stops at the first match.
        if (v.getId() == id && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showing(((ViewGroup) v).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent; any other view type fails the cast, and a
        // missing id fails on the null lookup.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private String startedClass() {
        // Expects an intent to have been started; the class name is compared against the target
        // screen's class.
        return nextStarted().getComponent().getClassName();
    }

    private void tapFilter(Activity a, int index) {
        View menu = a.findViewById(R.id.titleMenuView);
        // Aims at the centre of one of two equal halves of the title menu: for width 400, index 0
        // gives 400*1/4 = 100 and index 1 gives 400*3/4 = 300.
        float x = menu.getWidth() * (index * 2 + 1) / 4f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap that goes through the menu's
        // own touch handling, so its coordinate-based choice of option is exercised rather than a
        // plain click.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, menu.getHeight() / 2f, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, menu.getHeight() / 2f, 0));
        idle(500);
    }

    /**
     * Visits the five tabs twice in order; the second round must return the very same fragment
     * instance as the first, and the final count of five fragments in the main container confirms
     * each tab was created once and reused.
     */
    @Test
    public void eachTabOpensOnceLoadsAndSetsTitleAndRightButton() throws Exception {
        MainActivity a = home().get();
        Class<?>[] types = {InfoFragment.class, ArticleContainerFragment.class, LiveFragment.class,
                SiteFragment.class, InvitationFragment.class};
        // Arrays are indexed by tab position: a null title marks the circle tab, which shows the
        // filter menu instead of the text title, and an icon of 0 means no right button is
        // expected.
        String[] titles = {"首页", null, "赛事直播", "场地", "约球"};
        int[] icons = {0, R.string.font_circle_add, R.string.font_zhibo_playback, 0, R.string.font_site_add};
        Fragment[] first = new Fragment[5];
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                tab(a, i);
                final Fragment f = shown(a, R.id.mainContent);
                assertTrue(types[i].isInstance(f));
                if (first[i] == null) {
                    first[i] = f;
                } else {
                    assertSame(first[i], f);
                }
                // The fragment's loading layout must disappear and no error layout may be shown,
                // which is how a successful load from the stub server is recognised.
                waitFor(() -> !showing(f.getView(), R.id.loading_layout));
                assertFalse(showing(f.getView(), R.id.error_layout));
                // Only tab 1 shows the filter menu; every other tab shows the text title in its
                // place.
                assertEquals(i == 1, a.findViewById(R.id.titleMenuView).isShown());
                assertEquals(i != 1, a.findViewById(R.id.home_text).isShown());
                if (titles[i] != null) {
                    assertEquals(titles[i], text(a, R.id.home_text));
                }
                View right = a.findViewById(R.id.btn_toolbar_right_icon);
                assertEquals(icons[i] != 0, right.isShown());
                if (icons[i] != 0) {
                    assertEquals(a.getString(icons[i]), text(a, R.id.btn_toolbar_right_icon));
                }
            }
        }
        int created = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            created += f.getId() == R.id.mainContent ? 1 : 0;
        }
        assertEquals(5, created);
        // Guards against a load failure that surfaced only as the network-error toast rather than
        // as an error layout.
        assertFalse("网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * After selecting the circle tab and recreating, the activity is expected back on the first
     * tab, and reselecting the circle tab must show one container and one article list, so
     * restored fragments are not duplicated beside new ones.
     */
    @Test
    public void aRecreatedHomeShowsOneTabAndOneCircleListWithoutCopies() throws Exception {
        ActivityController<MainActivity> c = home();
        tab(c.get(), 1);
        MainActivity a = c.recreate().get();
        idle(500);
        assertTrue(shown(a, R.id.mainContent) instanceof InfoFragment);
        tab(a, 1);
        assertTrue(shown(a, R.id.mainContent) instanceof ArticleContainerFragment);
        assertTrue(shown(a, R.id.articleContent) instanceof ArticleFragment);
    }

    /**
     * Before login, the circle add button and the second filter option both lead to LoginActivity
     * and the filter stays at index 0, while the live tab's playback button opens without login.
     * After login, the same clicks open their real screens.
     */
    @Test
    public void rightButtonAndFilterAskForLoginThenOpenTheirScreens() throws Exception {
        MainActivity a = home().get();
        TitleMenuView filter = (TitleMenuView) a.findViewById(R.id.titleMenuView);
        tab(a, 1);
        a.findViewById(R.id.btn_toolbar_right_icon).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass());
        tapFilter(a, 1);
        assertEquals(LoginActivity.class.getName(), startedClass());
        assertEquals(0, filter.getCurrentIndex());
        tab(a, 2);
        a.findViewById(R.id.btn_toolbar_right_icon).performClick();
        assertEquals(PlaybackActivity.class.getName(), startedClass());

        loginAs("13800000021");
        tab(a, 1);
        a.findViewById(R.id.btn_toolbar_right_icon).performClick();
        Intent add = nextStarted();
        assertEquals(AddArticleActivity.class.getName(), add.getComponent().getClassName());
        // The add screen is told which article type to create; the first filter option corresponds
        // to "0".
        assertEquals("0", add.getStringExtra("articleType"));
        tapFilter(a, 1);
        // Switching the filter starts no screen; it changes the selection in place and passes the
        // chosen index to the shown ArticleFragment as an argument.
        assertNull(nextStarted());
        assertEquals(1, filter.getCurrentIndex());
        assertEquals(1, shown(a, R.id.articleContent).getArguments().getInt("index"));
        tab(a, 4);
        a.findViewById(R.id.btn_toolbar_right_icon).performClick();
        assertEquals(AddActivityActivity.class.getName(), startedClass());
    }

    @Test
    public void drawerShowsTheUserAndOpensItsScreensBehindLogin() throws Exception {
        MainActivity a = home().get();
        View header = ((NavigationView) a.findViewById(R.id.navigationView)).getHeaderView(0);
        ViewGroup list = (ViewGroup) header.findViewById(R.id.drawerList);
        ViewGroup horizontal = (ViewGroup) header.findViewById(R.id.drawerHorizontalList);
        assertEquals("登录", text(header, R.id.user_name));
        // The three header buttons, the first drawer row and the third horizontal entry are all
        // expected to need login.
        View[] guarded = {header.findViewById(R.id.btn_profile), header.findViewById(R.id.btn_setting),
                header.findViewById(R.id.btn_feedback), list.getChildAt(0), horizontal.getChildAt(2)};
        for (View v : guarded) {
            v.performClick();
            assertEquals(LoginActivity.class.getName(), startedClass());
        }

        // The logged-in user, now with an avatar image from the stub store, is written to the
        // cache under the key the header reads, and the posted LoginEvent makes the header refresh
        // from it.
        Store.User user = loginAs("13800000022");
        user.avatar = server.store.image(40, 40, 0x336699);
        AppCache.putString("UserModel", new Gson().toJson(user));
        EventBus.getDefault().post(new LoginEvent(true));
        assertEquals(user.name, text(header, R.id.user_name));
        final ImageView avatar = (ImageView) header.findViewById(R.id.user_avatar);
        // The avatar loads asynchronously, so the test waits until the ImageView holds a bitmap
        // drawable.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Class<?>[] screens = {ProfileActivity.class, SettingActivity.class, FeedbackActivity.class};
        for (int i = 0; i < 3; i++) {
            guarded[i].performClick();
            assertEquals(screens[i].getName(), startedClass());
        }
        String[] texts = {"我的通知", "我的关注", "我的粉丝", "我的收藏", "系统消息"};
        Class<?>[] listed = {MessageListActivity.class, AttentionUserListActivity.class,
                AttentionUserListActivity.class, CollectionActivity.class, SysMessageListActivity.class};
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(texts[i], text(list.getChildAt(i), R.id.hitTextView));
            list.getChildAt(i).performClick();
            Intent intent = nextStarted();
            assertEquals(listed[i].getName(), intent.getComponent().getClassName());
            // The following and followers rows open the same activity and differ only by the index
            // extra, 0 and 1 respectively.
            if (i == 1 || i == 2) {
                assertEquals(i - 1, intent.getIntExtra("index", -1));
            }
        }
        Class<?>[] mine = {UserArticleListActivity.class, UserSiteListActivity.class, UserInvitationListActivity.class};
        for (int i = 0; i < 3; i++) {
            horizontal.getChildAt(i).performClick();
            assertEquals(mine[i].getName(), startedClass());
        }

        // Clearing both the token and the cached user before posting the logged-out event must
        // return the header to its login prompt.
        AppCache.removeString("token");
        AppCache.removeString("UserModel");
        EventBus.getDefault().post(new LoginEvent(false));
        assertEquals("登录", text(header, R.id.user_name));
    }

    private void back(Activity a) {
        // Sends a full press, down then up, so back handling that acts on either event is
        // triggered.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Each single back press must show the warning toast and start nothing; the test expects that
     * after 2.6 seconds of real time the earlier press no longer counts, so each round warns
     * again. The final press follows the third warning at once, starts an intent carrying the exit
     * extra, and delivering it through newIntent must make the activity finish.
     */
    @Test
    public void doubleBackWarnsThenExitsEveryTime() throws Exception {
        ActivityController<MainActivity> c = home();
        for (int round = 0; round < 3; round++) {
            ShadowToast.reset();
            back(c.get());
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
            if (round < 2) {
                Thread.sleep(2600);
            }
        }
        back(c.get());
        Intent exit = nextStarted();
        assertTrue(exit.getBooleanExtra("exit", false));
        c.newIntent(exit);
        assertTrue(c.get().isFinishing());
    }

    private Intent push(ActivityController<MainActivity> c, String payload) {
        // The payload is placed in the cache and a pause then resume makes the activity consume
        // it; the key must be cleared afterwards whether or not a screen was opened.
        AppCache.putString("baidu_push_params_cache", payload);
        c.pause().resume();
        idle(500);
        assertNull(AppCache.getString("baidu_push_params_cache", null));
        Intent intent = nextStarted();
        if (intent != null) {
            // Any screen opened from a push must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        return intent;
    }

    @Test
    public void pushLinksOpenTheirScreensAndLiveSwitchesTab() throws Exception {
        ActivityController<MainActivity> c = home();
        MainActivity a = c.get();
        // A live payload starts no screen; it switches to tab 2, whose label becomes selected
        // while the first tab's is cleared.
        assertNull(push(c, "{\"href\":\"live\"}"));
        assertTrue(shown(a, R.id.mainContent) instanceof LiveFragment);
        assertEquals("赛事直播", text(a, R.id.home_text));
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.mainTabMenu);
        assertTrue(tabs.getChildAt(2).findViewById(R.id.hitTextView).isSelected());
        assertFalse(tabs.getChildAt(0).findViewById(R.id.hitTextView).isSelected());

        // With zhiboType 3 a url is opened in the web view, while type 1 opens the detail screen
        // with the ID passed along.
        Intent web = push(c, "{\"href\":\"zhibo\",\"zhiboType\":\"3\",\"ID\":\"9\",\"url\":\"http://live.example/9\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://live.example/9", web.getStringExtra("url"));
        Intent detail = push(c, "{\"href\":\"zhibo\",\"zhiboType\":\"1\",\"ID\":\"9\"}");
        assertEquals(ZhiboDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("ID"));
        Intent room = push(c, "{\"href\":\"room\",\"url\":\"http://room.example/1\"}");
        assertEquals(ZhiboRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("http://room.example/1", room.getStringExtra("url"));
        // A payload that is not JSON is treated as a plain link and handed over as the url extra.
        assertEquals("http://news.example/1", push(c, "http://news.example/1").getStringExtra("url"));
        // A zhiboType 3 payload without a url opens nothing, though the cache key is still
        // cleared.
        assertNull(push(c, "{\"href\":\"zhibo\",\"zhiboType\":\"3\"}"));
    }
}
