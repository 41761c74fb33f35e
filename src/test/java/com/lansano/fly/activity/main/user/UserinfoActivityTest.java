/*
 * Tests of the user page that the "account" extra opens. The header shows name, sex, city and
 * counts, and four tabs list posts, games, courts and fans with paging. The data is seeded through
 * server.store and through the server's own upload endpoints; post sends each form as a hand-built
 * multipart request. until polls with the main looper clock moving, because the tab lists load
 * after a delay. The follow button is tested against the store's follow records before and after
 * the user loads, while logged out, and on one's own page.
 */
package com.lansano.fly.activity.main.user;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserinfoActivityTest extends AppTestCase {

    /** a form sent as the app sends its uploads (multipart, an image as "file" and "file0"); returns data.ID */
    private static String post(Store.User as, String path, String... kv) throws Exception {
        // The token part comes first; store.login issues a fresh token for that user, so the
        // request is sent as them.
        HttpURLConnection con = (HttpURLConnection) new URL(server.getUrl() + "/app/" + path).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--b0\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + server.store.login(as) + "\r\n").getBytes("UTF-8"));
        // kv holds name, value pairs; an odd count would read past the end and throw.
        for (int i = 0; i < kv.length; i += 2) {
            body.write(("--b0\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        // Each form gets the same 4×4 PNG under both "file" and "file0".
        for (String f : new String[]{"file", "file0"}) {
            body.write(("--b0\r\nContent-Disposition: form-data; name=\"" + f + "\"; filename=\"a.png\"\r\n\r\n").getBytes("UTF-8"));
            body.write(Store.png(4, 4, 0x2266aa));
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write("--b0--\r\n".getBytes("UTF-8"));
        con.getOutputStream().write(body.toByteArray());
        // The delimiter \A makes the Scanner return the whole response body as one token.
        String answer = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(answer).getJSONObject("data").getString("ID");
    }

    private static void follow(String from, String to) {
        Store.Follow f = new Store.Follow();
        f.from = from;
        f.to = to;
        server.store.follows.add(f);
    }

    private static Store.User user(String account, String name, String sex) {
        // The user has no password, so it can only be looked at, never logged in as.
        Store.User u = server.store.newUser(account, null, name);
        u.sex = sex;
        return u;
    }

    /** waits with the clock running (the tab lists load 200 ms after they open) */
    private void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll first moves the clock 50 ms so that delayed loads can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private UserinfoActivity open(String account) {
        return start(UserinfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserinfoActivity.class).putExtra("account", account));
    }

    private static String text(UserinfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndTabsOfPostsGamesCourtsAndFansWithLoadMore() throws Exception {
        Store.User b = user("13800000021", "排球达人", "0");
        b.city = "杭州";
        b.introduction = "周末一起打球";
        // i runs from 10 to 30, giving 21 fans, posts, courts and games; the numbers 10 to 30 keep
        // each fan account at 11 digits.
        for (int i = 10; i < 31; i++) {
            follow(user("139000000" + i, "粉丝" + i, "1").account, b.account);
            post(b, "article/addArticle.do", "content", "帖子" + i, "type", "0");
            // The new court's ID becomes the site of the game posted next.
            String site = post(b, "site/addSite.do", "site_name", "球场" + i, "site_address", "路" + i);
            post(b, "activity/addActivity.do", "activity_title", "约球" + i, "start_time", "2099-01-01 10:00",
                    "end_time", "2099-01-01 12:00", "site_ID", site, "activity_desc", "来打球", "limits", "12");
        }
        // b follows one of its fans, so the header shows one followed account.
        follow(b.account, "13900000010");

        UserinfoActivity page = open(b.account);
        waitFor(() -> text(page, R.id.username).equals("排球达人"));
        assertEquals(page.getString(R.string.font_user_sex_man), text(page, R.id.user_sex));
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_sex).getVisibility());
        assertEquals("杭州  |  粉丝21  |  关注1", text(page, R.id.detail_info));
        assertEquals("周末一起打球", text(page, R.id.introduction));
        assertEquals("活跃球友", text(page, R.id.user_class_lable));
        assertEquals("+关注", text(page, R.id.attention_state));

        // The strip's first child holds the tab views, clicked by index.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.infoTabStrip)).getChildAt(0);
        ViewGroup content = (ViewGroup) page.findViewById(R.id.userinfoContent);
        String[] firstRows = {"帖子30", "约球30", "球场30", "粉丝30"};
        int[] rowText = {R.id.title, R.id.activity_title, R.id.site_name, R.id.user_name};
        for (int t = 0; t < 4; t++) {
            tabs.getChildAt(t).performClick();
            final int tab = t;
            // Each tab's page is added to the content only once visited, so page t exists after t
            // + 1 tabs.
            until(() -> content.getChildCount() > tab);
            RecyclerView list = (RecyclerView) content.getChildAt(t).findViewById(R.id.swipe_target);
            // The newest entry comes first ("…30"), and a page holds 20 of the 21 items.
            until(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0);
            assertEquals(firstRows[t], ((TextView) list.getChildAt(0).findViewById(rowText[t])).getText().toString());
            // Scrolling far past the end triggers load-more, which brings the 21st item.
            list.scrollBy(0, 1000000);
            until(() -> list.getAdapter().getItemCount() == 21);
        }
    }

    @Test
    public void followAndUnfollowFollowTheServerAndAnEarlyPressDoesNothing() throws Exception {
        Store.User b = user("13800000031", "二传手", "1");
        Store.User me = loginAs("13800000030");

        UserinfoActivity page;
        // the server answers nothing while its store is held: the button is pressed before the user loads
        synchronized (server.store) {
            page = open(b.account);
            page.findViewById(R.id.attention_state).performClick();
        }
        waitFor(() -> text(page, R.id.username).equals("二传手"));
        assertEquals(page.getString(R.string.font_user_sex_woman), text(page, R.id.user_sex));
        assertEquals("未知城市  |  粉丝0  |  关注0", text(page, R.id.detail_info));
        assertEquals("+关注", text(page, R.id.attention_state));
        // The early press sent nothing: no follow record exists.
        assertFalse(server.store.follows(me.account, b.account));

        page.findViewById(R.id.attention_state).performClick();
        // The label and the fan count follow the server's answer.
        waitFor(() -> text(page, R.id.attention_state).equals("已关注"));
        assertTrue(server.store.follows(me.account, b.account));
        assertEquals("未知城市  |  粉丝1  |  关注0", text(page, R.id.detail_info));

        page.findViewById(R.id.attention_state).performClick();
        waitFor(() -> text(page, R.id.attention_state).equals("+关注"));
        assertFalse(server.store.follows(me.account, b.account));
        assertEquals("未知城市  |  粉丝0  |  关注0", text(page, R.id.detail_info));
    }

    @Test
    public void loginFirstServerRefusalsAndUnknownUsers() throws Exception {
        Store.User b = user("13800000041", "主攻手", "0");
        UserinfoActivity page = open(b.account);
        waitFor(() -> text(page, R.id.username).equals("主攻手"));
        page.findViewById(R.id.attention_state).performClick();
        // Logged out, the button opens the login screen instead of calling the server.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // my own page: the server refuses, the button and count stay
        loginAs(b.account);
        UserinfoActivity mine = open(b.account);
        waitFor(() -> text(mine, R.id.username).equals("主攻手"));
        mine.findViewById(R.id.attention_state).performClick();
        waitForToast("不能关注自己");
        assertEquals("+关注", text(mine, R.id.attention_state));
        assertEquals("未知城市  |  粉丝0  |  关注0", text(mine, R.id.detail_info));
        assertEquals(0, server.store.fansNum(b.account));

        // An account the store does not know is reported with a toast.
        open("13800009999");
        waitForToast("用户不存在");
    }
}
