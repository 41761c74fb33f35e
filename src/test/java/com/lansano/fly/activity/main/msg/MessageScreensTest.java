/*
 * Robolectric tests for the message screens, run against the stub server. A second user comments
 * on, praises and follows the logged-in user and joins their game, which fills the tabs of
 * MessageListActivity. The tests then check row text, the unread dot, tap-to-read, and "mark all
 * read" on one tab, as well as SysMessageListActivity and the dialog shown when the session is
 * replaced. The static helpers re-resolve the visible list on every call, because tab switches and
 * recreation replace it. msg reads the server's stored copy of a message, so read flags are
 * checked where the server keeps them rather than on screen.
 */
package com.lansano.fly.activity.main.msg;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.application.AppCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SitesGamesSeed;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.ServerCall.call;

public class MessageScreensTest extends AppTestCase {

    /** the list of the visible tab (MessageListActivity) or the screen's own list */
    private static RecyclerView shownList(Activity screen) {
        // A screen without the invitationContent container has a single list, so its swipe_target
        // is used directly.
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.invitationContent);
        if (content == null) {
            return (RecyclerView) screen.findViewById(R.id.swipe_target);
        }
        // Each child of the container is one tab page, and the first visible page is the selected
        // tab; with none visible this returns null, which rows turns into -1.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (RecyclerView) content.getChildAt(i).findViewById(R.id.swipe_target);
            }
        }
        return null;
    }

    private static int rows(Activity screen) {
        RecyclerView list = shownList(screen);
        // -1 means there is no list or no adapter yet, which keeps it apart from a real empty list
        // (0); waitFor(rows == 0) therefore waits for the adapter to exist.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String text(Activity screen, int row, int id) {
        // row is an index among attached child views, not an adapter position, so it only reaches
        // rows that are currently laid out.
        return ((TextView) shownList(screen).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int dot(Activity screen, int row) {
        // Returns View.VISIBLE while the message is unread and View.GONE once it has been read.
        return shownList(screen).getChildAt(row).findViewById(R.id.msgDotTip).getVisibility();
    }

    /**
     * Linear scan of the server's stored messages, matching account, type string and exact
     * content; it returns the first match, or null when none matches.
     */
    private static Store.Msg msg(String account, String type, String content) {
        for (Store.Msg m : server.store.messages) {
            if (m.user_account.equals(account) && m.msg_type.equals(type) && m.msg_content.equals(content)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void fiveTabsOfMessagesTheServerMadeTapReadsMarkAllReadsTheTab() throws Exception {
        Store.User me = loginAs("13800000041");
        Store.User fan = server.store.newUser("13800000042", null, "球友甲");
        // Logging the fan in gives the token that all of the fan's actions below are sent with.
        String token = server.store.login(fan);
        String post = call(server, me.token, "article/addArticle.do", "content", "今晚打球", "type", "0")
                .getJSONObject("data").getString("ID");
        // Two comments, one praise, one follow and one game join make two messages on the comment
        // tab and one on each of the next three tabs.
        call(server, token, "article/addComment.do", "article_ID", post, "content", "算我一个", "parent_ID", "");
        call(server, token, "article/addComment.do", "article_ID", post, "content", "几点开始", "parent_ID", "");
        call(server, token, "article/praiseArticle.do", "ID", post, "praise", "0");
        call(server, token, "user/addAttention.do", "account", me.account, "type", "0");
        String court = SitesGamesSeed.court(server, me.account, "西溪球场", "30.27", "120.08");
        String game = SitesGamesSeed.game(server, me.account, court, "周六约球", "2099-06-01 09:00", "2099-06-01 11:00");
        call(server, token, "activity/jionActivity.do", "activity_ID", game, "jion", "0");

        MessageListActivity screen = start(MessageListActivity.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.infoTabStrip)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        assertEquals("其Ta", ((TextView) tabs.getChildAt(4).findViewById(R.id.info_text)).getText().toString());
        // Waiting for both the adapter count and the attached child count ensures getChildAt(0)
        // and getChildAt(1) exist before they are read.
        waitFor(() -> rows(screen) == 2 && shownList(screen).getChildCount() == 2);
        // The newer comment, added second, is listed first.
        assertEquals("球友甲 评论了你的帖子：几点开始", text(screen, 0, R.id.msg_content));
        assertEquals(View.VISIBLE, dot(screen, 0));
        shownList(screen).getChildAt(0).performClick();
        waitFor(() -> dot(screen, 0) == View.GONE);
        // The tap marks only the tapped message read on the server; row 1 still shows its dot
        // below.
        assertEquals("1", msg(me.account, "1", "球友甲 评论了你的帖子：几点开始").isRead);
        assertEquals(View.VISIBLE, dot(screen, 1));

        String[] others = {"球友甲 赞了你的帖子：今晚打球", "球友甲 关注了你", "球友甲 报名参加了你的约球「周六约球」"};
        // Tabs 1 to 3 hold the praise, the follow and the game join in that order; tab 4 is not
        // visited.
        for (int i = 0; i < 3; i++) {
            tabs.getChildAt(i + 1).performClick();
            waitFor(() -> rows(screen) == 1 && shownList(screen).getChildCount() == 1);
            assertEquals(others[i], text(screen, 0, R.id.msg_content));
        }

        // "mark all read" on the comments tab marks only that tab
        tabs.getChildAt(0).performClick();
        // On this screen toolbar_submit is the "mark all read" action for the current tab.
        screen.findViewById(R.id.toolbar_submit).performClick();
        waitFor(() -> dot(screen, 1) == View.GONE);
        assertEquals("1", msg(me.account, "1", "球友甲 评论了你的帖子：算我一个").isRead);
        // The praise message (type "2") sits on another tab, so it stays unread.
        assertEquals("0", msg(me.account, "2", others[0]).isRead);
    }

    @Test
    public void systemMessagesListTypeZeroAndTapMarksRead() throws Exception {
        // Registering through the validate-code and register calls makes the server add a welcome
        // system message of type 0.
        String code = call(server, null, "user/getValidateCode.do", "account", "13800000043", "type", "0").getString("data");
        call(server, null, "user/regist.do", "account", "13800000043", "code", code, "password", "e14fcd72fc01736928c70c08a0328de5");
        Store.User me = loginAs("13800000043");
        // A type 1 message for the same user must not show up in the system list, which is why
        // exactly one row is expected.
        server.store.message(me, 1, "评论", "不在系统消息里");

        SysMessageListActivity screen = start(SysMessageListActivity.class);
        waitFor(() -> rows(screen) == 1 && shownList(screen).getChildCount() == 1);
        assertEquals("欢迎加入Fly排球", text(screen, 0, R.id.msg_title));
        assertEquals(View.VISIBLE, dot(screen, 0));
        shownList(screen).getChildAt(0).performClick();
        waitFor(() -> dot(screen, 0) == View.GONE);
        assertEquals("1", msg(me.account, "0", "注册成功，快去约球吧！").isRead);
    }

    @Test
    public void sessionTakenByAnotherDeviceAsksToLogInAgain() throws Exception {
        Store.User me = loginAs("13800000044");
        // A second login of the same user makes the token the app cached stale, as if another
        // device had signed in.
        server.store.login(me);
        MessageListActivity screen = start(MessageListActivity.class);
        // The dialog appears asynchronously once the screen's first request is rejected.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("您的账号在其他设备登录！", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // The positive button opens login with forceLogout, clears the cached token and finishes
        // this screen.
        dialog.findViewById(R.id.btn_pos).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("forceLogout", false));
        assertNull(AppCache.getString("token", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRecreatedScreenShowsOneTabWithoutCopies() throws Exception {
        loginAs("13800000045");
        // setup drives the activity to resumed; clicking tab 2 then changes the selection before
        // recreate builds a new instance.
        ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class).setup();
        ((ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.infoTabStrip)).getChildAt(0)).getChildAt(2).performClick();
        MessageListActivity screen = controller.recreate().get();
        // rows returns -1 until the recreated screen's visible list has an adapter, so this waits
        // for the reload to finish.
        waitFor(() -> rows(screen) == 0);
        assertTabs((ViewGroup) screen.findViewById(R.id.invitationContent), 2);
    }
}
