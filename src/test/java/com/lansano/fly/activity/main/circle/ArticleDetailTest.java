/*
 * Tests the post detail screen, and the circle list's praise and more-menu actions, against the
 * stub server. Posts, praises and comments are seeded with ArticlesSeed, and server endpoints are
 * called directly with ServerCall to change data behind the app's back. open starts
 * ArticleDetailActivity with the post id under "data" and waits for the adapter. rv, find and text
 * read from the laid-out rows, while comments and praisersShown reduce those rows to strings and
 * counts that the assertions compare. comment types into the input bar, submits, and waits until
 * the newest comment shows the text. The tests cover loading and pull-to-refresh, withdrawn
 * comments and praise, replies and deleting one's own comment, praise toggles, the more menu, and
 * following and collecting.
 */
package com.lansano.fly.activity.main.circle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.circle.detail.ArticleDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ArticlesSeed;
import stubserver.ServerCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ArticleDetailTest extends CircleTestCase {

    private ArticleDetailActivity open(String id) throws Exception {
        ArticleDetailActivity post = start(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("data", id));
        // The adapter is only set once the post has loaded, so its presence marks the screen as
        // ready.
        waitFor(() -> rv(post).getAdapter() != null);
        return post;
    }

    /** the post's rows, all laid out */
    private RecyclerView rv(ArticleDetailActivity post) {
        return rows((RecyclerView) post.findViewById(R.id.swipe_target));
    }

    /** the first view of that id in the post's rows */
    private View find(ArticleDetailActivity post, int id) {
        // The search runs through all laid-out rows, so an id that appears in several rows returns
        // the first one, the topmost.
        return rv(post).findViewById(id);
    }

    private String text(ArticleDetailActivity post, int id) {
        return ((TextView) find(post, id)).getText().toString();
    }

    /** the comments shown, top first, as "name:text" or "name:text>quoted" */
    private List<String> comments(ArticleDetailActivity post) {
        List<String> l = new ArrayList<>();
        RecyclerView rv = rv(post);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // Only rows with a comment_text view count, so the header, image and praise rows are
            // skipped. A reply adds ">" and its visible quote, for example "用户0213:好的>用户0212：我去".
            if (r.findViewById(R.id.comment_text) != null) {
                TextView quote = (TextView) r.findViewById(R.id.reply_parent);
                l.add(text(r, R.id.username) + ":" + text(r, R.id.comment_text)
                        + (quote.getVisibility() == View.VISIBLE ? ">" + quote.getText() : ""));
            }
        }
        return l;
    }

    /**
     * Only visible children count, so hidden slots in sitePlayerViews do not add to the number of
     * praisers.
     */
    private int praisersShown(ArticleDetailActivity post) {
        ViewGroup players = (ViewGroup) find(post, R.id.sitePlayerViews);
        int n = 0;
        for (int i = 0; i < players.getChildCount(); i++) {
            n += players.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private void comment(ArticleDetailActivity post, String content) throws Exception {
        ((EditText) post.findViewById(R.id.edit_input)).setText(content);
        post.findViewById(R.id.btn_submit).performClick();
        // Both conditions are needed: the list must be non-empty before get(0), and the newest
        // comment is shown first, so the new text has to appear at index 0.
        waitFor(() -> comments(post).size() > 0 && comments(post).get(0).contains(":" + content));
    }

    @Test
    public void readPostWithImagesPraisersCommentsAndPullToRefresh() throws Exception {
        // The last argument is the image count. With two images, rows 1 and 2 each hold an
        // imageView, and the whole adapter has 7 items.
        String id = ArticlesSeed.post(server, "13800000201", "沙滩排球真好玩", 2);
        ArticlesSeed.praise(server, "13800000202", id);
        ArticlesSeed.comment(server, "13800000202", id, "同意");
        ArticleDetailActivity post = open(id);

        assertEquals("用户0201", text(post, R.id.user_name));
        // No user is logged in here, so the author is shown as not followed.
        assertEquals("+关注", text(post, R.id.attention_state));
        RecyclerView rv = rv(post);
        assertTrue(rv.getChildAt(1).findViewById(R.id.imageView) != null && rv.getChildAt(2).findViewById(R.id.imageView) != null);
        assertEquals(7, rv.getAdapter().getItemCount());
        assertEquals("沙滩排球真好玩", text(post, R.id.article_desc));
        assertEquals(1, praisersShown(post));
        assertEquals("评论（1）", text(post, R.id.tip_title));
        assertEquals(Arrays.asList("用户0202:同意"), comments(post));

        // a pull brings what was added since, and the view this visit counted
        ArticlesSeed.comment(server, "13800000203", id, "下次一起");
        ((SwipeToLoadLayout) post.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        waitFor(() -> comments(post).size() == 2);
        assertEquals(Arrays.asList("用户0203:下次一起", "用户0202:同意"), comments(post));
        // Index 3 of the stored article is compared as its view count. The screen and the store
        // both read 1 after one open and one pull.
        assertEquals("1", text(post, R.id.article_views));
        assertEquals("1", ArticlesSeed.article(server, id)[3]);
    }

    @Test
    public void pullAfterTheOnlyCommentAndPraiseAreWithdrawnEmptiesThem() throws Exception {
        String id = ArticlesSeed.post(server, "13800000251", "无人问津", 0);
        ArticlesSeed.praise(server, "13800000252", id);
        String commentId = ArticlesSeed.comment(server, "13800000252", id, "路过");
        ArticleDetailActivity post = open(id);
        assertEquals(1, praisersShown(post));
        assertEquals("评论（1）", text(post, R.id.tip_title));

        // A server token for the commenter lets the delete and the praise call act as that user,
        // outside the app. Here, praise "1" removes the existing praise, as the zero count after
        // the pull confirms.
        String token = server.store.login(server.store.userByAccount("13800000252"));
        ServerCall.call(server, token, "article/delComment.do", "articleId", id, "ID", commentId);
        ServerCall.call(server, token, "article/praiseArticle.do", "ID", id, "praise", "1");
        ((SwipeToLoadLayout) post.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // The title switches from "评论（1）" to "评论（0）" only after the refreshed data arrives, so the
        // test waits on it before checking the emptied rows.
        waitFor(() -> "评论（0）".equals(text(post, R.id.tip_title)));
        assertEquals(0, praisersShown(post));
        assertTrue(comments(post).isEmpty());
    }

    @Test
    public void commentReplyCommentAgainAndDeleteMine() throws Exception {
        String id = ArticlesSeed.post(server, "13800000211", "周末约球吗", 0);
        ArticlesSeed.comment(server, "13800000212", id, "我去");
        loginAs("13800000213");
        ArticleDetailActivity post = open(id);

        // Tapping the comment bar shows the input field. Submitting it empty must only raise a
        // toast.
        post.findViewById(R.id.edit_text_view).performClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.edit_input).getVisibility());
        post.findViewById(R.id.btn_submit).performClick();
        waitForToast("请输入评论内容");
        comment(post, "算我一个");

        // a tap on a comment replies to it
        View other = rv(post).getChildAt(comments(post).size() + 3);
        assertEquals("我去", text(other, R.id.comment_text));
        other.performClick();
        comment(post, "好的");
        // The reply row quotes its parent as "name：text", with a full-width colon that comes from
        // reply_parent's own text.
        assertEquals("用户0213:好的>用户0212：我去", comments(post).get(0));

        // the comment bar writes a new comment, not another reply
        post.findViewById(R.id.edit_text_view).performClick();
        comment(post, "几点开始");
        assertEquals("用户0213:几点开始", comments(post).get(0));
        // The server keeps comments newest first as "account:text". A reply adds ">" and the
        // quoted text only, without the quoted user's name.
        assertEquals(Arrays.asList("13800000213:几点开始", "13800000213:好的>我去", "13800000213:算我一个", "13800000212:我去"),
                ArticlesSeed.comments(server, id));

        // a long press on my comment deletes it after the confirm; others' comments offer nothing
        View mine = rv(post).getChildAt(4);
        assertEquals("几点开始", text(mine, R.id.comment_text));
        // The latest dialog is captured first, so that an identity check shows the long press on
        // another user's comment opened nothing new.
        Object before = ShadowDialog.getLatestDialog();
        rv(post).getChildAt(7).performLongClick();
        assertTrue(before == ShadowDialog.getLatestDialog());
        mine.performLongClick();
        // btn_pos confirms the delete. After that, three comments remain on screen and on the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(() -> comments(post).size() == 3);
        assertFalse(ArticlesSeed.comments(server, id).contains("13800000213:几点开始"));
    }

    @Test
    public void praiseAndUnpraiseFromTheListAndThePost() throws Exception {
        // Clearing the store makes the new post the only one, so it is row 0 of the list.
        ArticlesSeed.clear(server);
        String id = ArticlesSeed.post(server, "13800000221", "来点赞", 0);
        loginAs("13800000222");
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = list(openCircle(main, 1));
        rows(rv).getChildAt(0).findViewById(R.id.btn_praise).performClick();
        waitFor(() -> "1人点赞".equals(text(rows(rv).getChildAt(0), R.id.praise_numbers)));
        assertEquals(Arrays.asList("13800000222"), ArticlesSeed.praisers(server, id));
        // While praised, the button's text takes colorPrimary; a second click withdraws the
        // praise.
        assertEquals(main.getResources().getColor(R.color.colorPrimary), ((TextView) rv.getChildAt(0).findViewById(R.id.btn_praise)).getCurrentTextColor());
        rv.getChildAt(0).findViewById(R.id.btn_praise).performClick();
        waitFor(() -> "0人点赞".equals(text(rows(rv).getChildAt(0), R.id.praise_numbers)));
        assertTrue(ArticlesSeed.praisers(server, id).isEmpty());

        rv.getChildAt(0).performClick();
        // The row click's intent is started by hand, so the detail page shows the praise state the
        // server now holds: zero.
        ArticleDetailActivity post = start(ArticleDetailActivity.class, nextStarted());
        waitFor(() -> rv(post).getAdapter() != null);
        assertEquals(0, praisersShown(post));
        // On the detail page, praising shows one praiser and unpraising hides it again, each
        // matched in the store.
        find(post, R.id.btn_praise).performClick();
        waitFor(() -> praisersShown(post) == 1);
        assertEquals(Arrays.asList("13800000222"), ArticlesSeed.praisers(server, id));
        assertEquals(post.getResources().getColor(R.color.colorPrimary), ((TextView) find(post, R.id.btn_praise)).getCurrentTextColor());
        find(post, R.id.btn_praise).performClick();
        waitFor(() -> praisersShown(post) == 0);
        assertTrue(ArticlesSeed.praisers(server, id).isEmpty());
    }

    @Test
    public void moreMenuDeletesMinesAndOffersReportOnOthers() throws Exception {
        // Posts are listed newest first, so mine2 is row 0, mine is row 1 and others is row 2.
        ArticlesSeed.clear(server);
        String others = ArticlesSeed.post(server, "13800000231", "别人的帖子", 0);
        String mine = ArticlesSeed.post(server, "13800000232", "我的帖子", 0);
        String mine2 = ArticlesSeed.post(server, "13800000232", "我的另一帖", 0);
        loginAs("13800000232");
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = list(openCircle(main, 3));

        // another's post, in the list and on its page: report, no delete
        rows(rv).getChildAt(2).findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        ArticleDetailActivity post = open(others);
        find(post, R.id.btn_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).getVisibility());

        // mine in the list: delete after the confirm, the row goes
        rows(rv).getChildAt(0).findViewById(R.id.btn_more).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Once mine2 is gone, the older own post moves up to row 0 and the list holds two posts.
        assertEquals("我的帖子", text(rows(rv).getChildAt(0), R.id.title));
        assertNull(ArticlesSeed.article(server, mine2));

        // mine on its page: delete after the confirm closes it
        ArticleDetailActivity own = open(mine);
        find(own, R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Deleting from the post's own page closes the page, so the test waits for isFinishing.
        waitFor(own::isFinishing);
        assertNull(ArticlesSeed.article(server, mine));
    }

    @Test
    public void followTheAuthorAndCollectThePost() throws Exception {
        String id = ArticlesSeed.post(server, "13800000241", "收藏我", 0);
        // Without a login, tapping follow sends the user to LoginActivity instead of calling the
        // server.
        ArticleDetailActivity guest = open(id);
        find(guest, R.id.attention_state).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginAs("13800000242");
        ArticleDetailActivity post = open(id);
        find(post, R.id.attention_state).performClick();
        waitFor(() -> "已关注".equals(text(post, R.id.attention_state)));
        // The first tap follows the author and the second unfollows; each is checked on the screen
        // and in the store.
        assertTrue(server.store.follows("13800000242", "13800000241"));
        find(post, R.id.attention_state).performClick();
        waitFor(() -> "+关注".equals(text(post, R.id.attention_state)));
        assertFalse(server.store.follows("13800000242", "13800000241"));

        TextView collect = (TextView) post.findViewById(R.id.btn_toolbar_right_icon);
        // Collecting is checked in the store first, then through the toolbar icon turning
        // toolbar_collection_color.
        collect.performClick();
        waitFor(() -> server.store.collected("13800000242", "1", id));
        waitFor(() -> collect.getCurrentTextColor() == post.getResources().getColor(R.color.toolbar_collection_color));
        // A freshly opened page takes the collected colour from the server. Tapping it there
        // uncollects the post and turns the icon white.
        ArticleDetailActivity again = open(id);
        TextView collect2 = (TextView) again.findViewById(R.id.btn_toolbar_right_icon);
        waitFor(() -> collect2.getCurrentTextColor() == post.getResources().getColor(R.color.toolbar_collection_color));
        collect2.performClick();
        waitFor(() -> !server.store.collected("13800000242", "1", id));
        waitFor(() -> collect2.getCurrentTextColor() == post.getResources().getColor(R.color.white));
    }
}
