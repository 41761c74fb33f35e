/*
 * Tests the circle feed, its follows tab, publishing a post, and the user's own post list, on
 * MainActivity and the screens it opens, with data seeded in the stub server. tapFollowsTab
 * touches the title menu to switch tabs. follow writes a follow edge into the store. png writes a
 * small real PNG into the cache directory. pickImages grants storage permissions, taps the first
 * grid cell, and answers the picker request with the written files' paths under "list". Loads run
 * asynchronously, so the tests wait on adapter counts, toasts and store state rather than reading
 * them at once.
 */
package com.lansano.fly.activity.main.circle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.circle.add.AddArticleActivity;
import com.lansano.fly.activity.main.circle.detail.ArticleDetailActivity;
import com.lansano.fly.activity.main.circle.user.UserArticleListActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.user.profile.ProfileActivity;
import com.lansano.fly.previewimg.PreviewActivity;
import com.lansano.fly.widget.edit.EditInputView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ArticlesSeed;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CircleListTest extends CircleTestCase {

    private void tapFollowsTab(MainActivity main) {
        View menu = main.findViewById(R.id.titleMenuView);
        // The touch lands at three quarters of the width, for example x = 300 on a 400-pixel menu,
        // and half its height. The test then reads the selected tab as page(main, 1).
        float x = menu.getWidth() * 3 / 4f, y = menu.getHeight() / 2f;
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // settle lets the tab switch and its page creation run before callers look for page 1.
        settle();
    }

    private void follow(String from, String to) {
        Store.Follow f = new Store.Follow();
        f.from = from;
        f.to = to;
        server.store.follows.add(f);
    }

    private static String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8 by 8 bitmap filled with one colour is enough for a valid PNG file; its content is
        // never checked.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1565C0);
        FileOutputStream out = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getAbsolutePath();
    }

    /** the picker's answer to AddArticleActivity: these files under "list" */
    static void pickImages(AddArticleActivity add, String... names) throws Exception {
        // The permissions are granted first, so that the click on the first grid cell starts the
        // picker for a result, which is captured next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((GridView) add.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(png(name));
        }
        // The result is delivered against the captured request intent, so it reaches the activity
        // as the answer to that request.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));
    }

    @Test
    public void browseLoadMoreOpenPostAndImage() throws Exception {
        ArticlesSeed.clear(server);
        // There are 21 posts in all, and the image post is newest, so it is row 0. The first page
        // holds 20, and reaching the bottom brings the 21st, the oldest one, "帖子0", at index 20.
        for (int i = 0; i < 20; i++) {
            ArticlesSeed.post(server, "13800000101", "帖子" + i, 0);
        }
        String withImages = ArticlesSeed.post(server, "13800000101", "有图的帖子", 3);
        MainActivity main = start(MainActivity.class);
        View page = openCircle(main, 20);
        RecyclerView rv = list(page);
        assertEquals("有图的帖子", text(rows(rv).getChildAt(0), R.id.title));
        assertEquals("用户0101", text(rv.getChildAt(0), R.id.name));

        // at the bottom the next page comes
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.scrollBy(0, 1000000);
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        assertEquals("帖子0", text(rows(rv).getChildAt(20), R.id.title));

        // a pull starts again from page 1, the newest post first
        ArticlesSeed.post(server, "13800000102", "最新的帖子", 0);
        ((SwipeToLoadLayout) page.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // After the pull the count is back to 20, with the newest post first: only page 1 is
        // reloaded.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "最新的帖子".equals(text(rows(rv).getChildAt(0), R.id.title)));

        // a row opens its post; its second image opens the viewer at that image
        View row = rows(rv).getChildAt(1);
        row.performClick();
        Intent open = nextStarted();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(withImages, open.getStringExtra("data"));
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) row.findViewById(R.id.imgContainerView)).getChildAt(0);
        assertEquals(3, thumbs.getChildCount());
        thumbs.getChildAt(1).performClick();
        Intent viewer = nextStarted();
        // Field 1 of the stored article is a comma-separated list of image paths, and the viewer
        // receives the same list in order. Tapping thumbnail 1 of 3 is shown as "2/3".
        assertEquals(Arrays.asList(ArticlesSeed.article(server, withImages)[1].split(",")), viewer.getStringArrayListExtra("list"));
        PreviewActivity preview = start(PreviewActivity.class, viewer);
        assertEquals("2/3", text(preview.getWindow().getDecorView(), R.id.index_tips));
    }

    @Test
    public void followsTabShowsFollowedPostsAndReloads() throws Exception {
        ArticlesSeed.clear(server);
        // 113 follows 111 and 114 follows 112. ArticlesSeed.user creates 114 so that it can log in
        // later.
        ArticlesSeed.post(server, "13800000111", "A的帖子", 0);
        String bPost = ArticlesSeed.post(server, "13800000112", "B的帖子", 0);
        ArticlesSeed.user(server, "13800000114");
        follow("13800000113", "13800000111");
        follow("13800000114", "13800000112");
        loginAs("13800000113");
        MainActivity main = start(MainActivity.class);
        openCircle(main, 2);
        tapFollowsTab(main);
        waitFor(() -> page(main, 1) != null && list(page(main, 1)).getAdapter().getItemCount() == 1);
        RecyclerView rv = list(page(main, 1));
        assertEquals("A的帖子", text(rows(rv).getChildAt(0), R.id.title));

        // following B from B's post reloads it
        ArticleDetailActivity post = start(ArticleDetailActivity.class, new Intent(main, ArticleDetailActivity.class).putExtra("data", bPost));
        RecyclerView detail = list(post.getWindow().getDecorView());
        waitFor(() -> detail.getAdapter() != null);
        // Following B from B's post is expected to reload the follows tab already open in main,
        // bringing it to two posts.
        rows(detail).getChildAt(0).findViewById(R.id.attention_state).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        // another user's login reloads it with theirs
        LoginActivity login = start(LoginActivity.class);
        ((EditInputView) login.findViewById(R.id.row_mobile)).setText("13800000114");
        ((EditInputView) login.findViewById(R.id.row_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && "B的帖子".equals(text(rows(rv).getChildAt(0), R.id.title)));

        // logged out it empties, and a pull ends at once
        ProfileActivity profile = start(ProfileActivity.class);
        profile.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) page(main, 1).findViewById(R.id.swipeToLoadLayout);
        swipe.setRefreshing(true);
        settle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void anImageRemovedWithItsCrossLeavesTheNewPost() throws Exception {
        ArticlesSeed.clear(server);
        loginAs("13800000123");
        AddArticleActivity add = start(AddArticleActivity.class);
        type(add.getWindow().getDecorView(), R.id.article_desc, "只留一张");
        // Two picked images give three grid children, one more than the images. Removing one with
        // its cross leaves two.
        pickImages(add, "x1.png", "x2.png");
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.btn_del).performClick();
        waitFor(() -> grid.getChildCount() == 2);
        add.findViewById(R.id.toolbar_submit).performClick();
        waitFor(add::isFinishing);
        // The new post is the first id in the store, and its field 1 lists exactly one image path.
        assertEquals(1, ArticlesSeed.article(server, ArticlesSeed.ids(server).get(0))[1].split(",").length);
    }

    @Test
    public void publishWithImagesPutsTheNewPostOnTop() throws Exception {
        ArticlesSeed.clear(server);
        ArticlesSeed.post(server, "13800000121", "旧帖子", 0);
        loginAs("13800000122");
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = list(openCircle(main, 1));
        main.findViewById(R.id.btn_toolbar_right_icon).performClick();
        // The toolbar icon starts AddArticleActivity for a result. The test starts it from that
        // captured intent, so the result can be fed back later.
        ShadowActivity.IntentForResult addFor = shadowOf(main).getNextStartedActivityForResult();
        AddArticleActivity add = start(AddArticleActivity.class, addFor.intent);

        // the form's own checks
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("新帖子内容不能为空");
        type(add.getWindow().getDecorView(), R.id.article_desc, "今天打球");
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请选择图片");

        pickImages(add, "p1.png", "p2.png");
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() == 3);
        add.findViewById(R.id.toolbar_submit).performClick();
        waitFor(add::isFinishing);
        // The finished activity's result intent is handed to main as the system would. This is
        // what puts the new post at the top without a reload.
        shadowOf(main).receiveResult(addFor.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());

        String id = ArticlesSeed.ids(server).get(0);
        String[] stored = ArticlesSeed.article(server, id);
        // The stored fields are read as: 0 the text, 1 the image paths, 2 the author's account.
        assertEquals("今天打球", stored[0]);
        assertEquals(2, stored[1].split(",").length);
        assertEquals("13800000122", stored[2]);
        assertEquals(2, rv.getAdapter().getItemCount());
        View top = rows(rv).getChildAt(0);
        assertEquals("今天打球", text(top, R.id.title));
        assertEquals("用户0122", text(top, R.id.name));
        assertEquals(View.VISIBLE, top.findViewById(R.id.imgContainerView).getVisibility());

        // the server's message shows once: a court's post for a court that is gone
        Intent forCourt = new Intent(main, AddArticleActivity.class).putExtra("articleType", "1").putExtra("ID", "0");
        AddArticleActivity court = start(AddArticleActivity.class, forCourt);
        type(court.getWindow().getDecorView(), R.id.article_desc, "球场的帖子");
        pickImages(court, "p3.png");
        // The toast count is taken before submitting, so that after settle exactly one new toast
        // is seen.
        int shown = ShadowToast.shownToastCount();
        court.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("球场不存在");
        settle();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertFalse(court.isFinishing());
    }

    @Test
    public void myPostsListOnlyMineWithTheSameActions() throws Exception {
        ArticlesSeed.clear(server);
        String first = ArticlesSeed.post(server, "13800000131", "我的第一帖", 0);
        String second = ArticlesSeed.post(server, "13800000131", "我的第二帖", 0);
        ArticlesSeed.post(server, "13800000132", "别人的帖子", 0);
        loginAs("13800000131");
        // Started without extras, the list shows only the logged-in user's posts, newest first.
        UserArticleListActivity mine = start(UserArticleListActivity.class);
        settle();
        RecyclerView rv = list(mine.getWindow().getDecorView());
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("我的第二帖", text(rows(rv).getChildAt(0), R.id.title));
        assertEquals("我的第一帖", text(rv.getChildAt(1), R.id.title));

        rv.getChildAt(1).performClick();
        assertEquals(first, nextStarted().getStringExtra("data"));

        // Praising one's own post works from this list too, and the store records the author as
        // the praiser.
        rv.getChildAt(1).findViewById(R.id.btn_praise).performClick();
        waitFor(() -> "1人点赞".equals(text(rows(rv).getChildAt(1), R.id.praise_numbers)));
        assertEquals(Arrays.asList("13800000131"), ArticlesSeed.praisers(server, first));

        // Row 0 is the newer post. Deleting it through the more menu and the confirm leaves one
        // row and removes it from the store.
        rows(rv).getChildAt(0).findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertNull(ArticlesSeed.article(server, second));
    }
}
