/*
 * Tests the collections screen against the stub server. One item of each kind (news, post, court,
 * game) is collected through collection/changeCollection.do, and each of the four tabs is opened
 * to check its single row and the screen a tap on that row starts. The first test then checks that
 * a LoginEvent reloads the courts tab, and that an item un-collected on its detail page or on the
 * server drops out on the next pull. The second test checks that a recreated screen shows exactly
 * one tab page. The helpers all start from whichever child of invitationContent is visible, so
 * they always read the selected tab.
 */
package com.lansano.fly.activity.main.collection;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.circle.detail.ArticleDetailActivity;
import com.lansano.fly.activity.main.info.item.detail.InfoDetailActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.eventbus.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.SitesGamesSeed;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static stubserver.ServerCall.call;

public class CollectionActivityTest extends AppTestCase {

    /**
     * Returns the first VISIBLE child of the content container, which is the selected tab's page.
     * It returns null until a page is attached, so list and rows must both handle null.
     */
    private static View shown(CollectionActivity screen) {
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.invitationContent);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The strip's first child holds the tab views in order. The test shows the order: 0 leads to
     * news, 1 to posts, 2 to courts and 3 to games.
     */
    private static View tab(CollectionActivity screen, int i) {
        return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.infoTabStrip)).getChildAt(0)).getChildAt(i);
    }

    /** pulls the visible tab's list down, as a user refreshes it */
    private static void refresh(CollectionActivity screen) {
        ((SwipeToLoadLayout) shown(screen).findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
    }

    private static RecyclerView list(CollectionActivity screen) {
        return shown(screen) == null ? null : (RecyclerView) shown(screen).findViewById(R.id.swipe_target);
    }

    /**
     * Returns -1 while there is no list or no adapter yet. This keeps a wait for a count of 0 or 1
     * from passing before the first load has bound an adapter.
     */
    private static int rows(CollectionActivity screen) {
        RecyclerView list = list(screen);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** opens the tab, waits for its one row, checks the row's text and where a tap leads */
    private Intent openOnly(CollectionActivity screen, int tab, int textId, String text, Class<?> leadsTo) throws Exception {
        tab(screen, tab).performClick();
        // The wait needs both an adapter count of 1 and one laid-out child, so getChildAt(0) below
        // is the bound row and not null.
        waitFor(() -> rows(screen) == 1 && list(screen).getChildCount() == 1);
        View row = list(screen).getChildAt(0);
        assertEquals(text, ((TextView) row.findViewById(textId)).getText().toString());
        row.performClick();
        Intent next = nextStarted();
        assertEquals(leadsTo.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * collect=0 adds the item to the user's collection; the test later passes 1 to remove one.
     */
    private void collect(Store.User me, String type, String id) throws Exception {
        call(server, me.token, "collection/changeCollection.do", "type", type, "source_ID", id, "collect", "0");
    }

    @Test
    public void eachTabListsMyCollectionsOpensThemAndUncollectedGoesOnReload() throws Exception {
        Store.User me = loginAs("13800000051");
        Store.User author = server.store.newUser("13800000052", null, "球友乙");
        // The ID of the new post comes back under data.ID in the add response.
        String post = call(server, server.store.login(author), "article/addArticle.do", "content", "发球练习心得", "type", "0")
                .getJSONObject("data").getString("ID");
        String court = SitesGamesSeed.court(server, author.account, "滨江球场", "30.2", "120.2");
        String game = SitesGamesSeed.game(server, author.account, court, "滨江夜场", "2099-07-01 19:00", "2099-07-01 21:00");
        Store.News news = server.store.news.get(0);
        // The type codes 0 to 3 match the tab indexes checked below: news, post, court, game.
        collect(me, "0", news.newsId);
        collect(me, "1", post);
        collect(me, "2", court);
        collect(me, "3", game);

        CollectionActivity screen = start(CollectionActivity.class);
        // The news intent is kept so the same detail page can be reopened later to un-collect it.
        Intent read = openOnly(screen, 0, R.id.info_title, news.name, InfoDetailActivity.class);
        Intent postPage = openOnly(screen, 1, R.id.title, "发球练习心得", ArticleDetailActivity.class);
        // Posts and courts pass their ID under "data", but games pass it under "ID".
        assertEquals(post, postPage.getStringExtra("data"));
        Intent courtPage = openOnly(screen, 2, R.id.site_name, "滨江球场", SiteDetailActivity.class);
        assertEquals(court, courtPage.getStringExtra("data"));
        Intent gamePage = openOnly(screen, 3, R.id.activity_title, "滨江夜场", InvitationDetailActivity.class);
        assertEquals(game, gamePage.getStringExtra("ID"));

        // the courts tab reloads on login (its handler is registered)
        String court2 = SitesGamesSeed.court(server, author.account, "之江球场", "30.1", "120.1");
        collect(me, "2", court2);
        // The courts tab is selected before the event is posted, so rows() reads the courts list.
        // A count of 2 shows that the reload fetched court2.
        tab(screen, 2).performClick();
        EventBus.getDefault().post(new LoginEvent(true));
        waitFor(() -> rows(screen) == 2);

        // un-collect the news on its page: gone from the news tab on the next load
        InfoDetailActivity detail = start(InfoDetailActivity.class, read);
        TextView icon = (TextView) detail.findViewById(R.id.btn_toolbar_right_icon);
        int marked = detail.getResources().getColor(R.color.toolbar_collection_color);
        // Waiting for the marked colour makes sure the page has loaded its collected state, so the
        // tap below un-collects rather than collects.
        waitFor(() -> icon.getCurrentTextColor() == marked);
        icon.performClick();
        waitFor(() -> !server.store.collected(me.account, "0", news.newsId));
        detail.finish();
        tab(screen, 0).performClick();
        // Back on the news tab, the row loaded earlier is still there. Only the pull below fetches
        // the shorter list, which leaves zero rows and shows the empty layout.
        waitFor(() -> rows(screen) == 1);
        refresh(screen);
        waitFor(() -> rows(screen) == 0 && shown(screen).findViewById(R.id.empty_layout).isShown());

        // so is a game un-collected from its page
        call(server, me.token, "collection/changeCollection.do", "type", "3", "source_ID", game, "collect", "1");
        tab(screen, 3).performClick();
        waitFor(() -> rows(screen) == 1);
        refresh(screen);
        waitFor(() -> rows(screen) == 0 && shown(screen).findViewById(R.id.empty_layout).isShown());
    }

    @Test
    public void aRecreatedScreenShowsOneTabWithoutCopies() throws Exception {
        loginAs("13800000056");
        // setup() drives the activity to resumed. Tab 2 is then selected so the recreated screen
        // has a non-default tab to restore.
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        tab(controller.get(), 2).performClick();
        CollectionActivity screen = controller.recreate().get();
        // Waits until the recreated screen has attached a visible page before its tab pages are
        // checked.
        waitFor(() -> shown(screen) != null);
        assertTabs((ViewGroup) screen.findViewById(R.id.invitationContent), 2);
    }
}
