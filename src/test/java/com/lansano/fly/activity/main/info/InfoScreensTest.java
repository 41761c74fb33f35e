/*
 * Tests the home screen's news tab against the stub server. It covers loading the tab strip and
 * caching it in AppCache, paging within a tab, and the error view shown when the server cannot be
 * reached. It also covers the news detail page: read counting, toggling collect, and going back
 * through the web view's history. shownList looks for the RecyclerView under whichever child of
 * infoContent is visible, so every helper follows the selected tab.
 */
package com.lansano.fly.activity.main.info;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.info.item.detail.InfoDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.widget.main.info.InfoTabModel;
import com.lansano.fly.widget.x5webview.X5WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerCall.call;

public class InfoScreensTest extends AppTestCase {

    /**
     * The tab views sit inside the strip's first child, and each one carries its label in
     * info_text.
     */
    private static String tabText(ViewGroup strip, int i) {
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        return ((TextView) tabs.getChildAt(i).findViewById(R.id.info_text)).getText().toString();
    }

    /** the news list shown under the selected tab */
    private static RecyclerView shownList(MainActivity home) {
        ViewGroup content = (ViewGroup) home.findViewById(R.id.infoContent);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (RecyclerView) content.getChildAt(i).findViewById(R.id.swipe_target);
            }
        }
        return null;
    }

    /**
     * The error layout is a sibling of contentLayout, found through their shared parent. The
     * unreachable-server test expects it shown while contentLayout is GONE.
     */
    private static View error(MainActivity home) {
        return ((View) home.findViewById(R.id.contentLayout).getParent()).findViewById(R.id.error_layout);
    }

    /**
     * The index counts laid-out children, not adapter positions, so the row must already be on
     * screen.
     */
    private static String row(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.info_title)).getText().toString();
    }

    @Test
    public void newsTabsCachedAndEachTabListsItsNewsWithLoadMore() throws Exception {
        // Seeds 22 news items of type 2. The third tab first shows 20, with the last one added,
        // 国际快讯22, on top. After loading more it shows 24, which is 4 beyond the first page.
        for (int i = 1; i <= 22; i++) {
            Store.News n = new Store.News();
            n.newsId = server.store.id();
            n.type = "2";
            n.name = "国际快讯" + i;
            n.weburl = server.store.html(n.name, "");
            server.store.news.add(n);
        }
        MainActivity home = start(MainActivity.class);
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.infoTabStrip);
        // The default tab counts as loaded once three rows are laid out.
        waitFor(() -> shownList(home) != null && shownList(home).getChildCount() == 3);
        assertEquals(4, ((ViewGroup) strip.getChildAt(0)).getChildCount());
        assertEquals("推荐", tabText(strip, 0));
        assertEquals("沙排", tabText(strip, 3));
        assertEquals("周末约球指南：选场地、组队伍", row(shownList(home), 0));
        // The tab list is cached under InfoTabModel's class name; the second start below relies on
        // that cache.
        assertNotNull(AppCache.getString(InfoTabModel.class.getName(), null));

        // the third tab: 20 news, then the rest once scrolled to the end
        ((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> shownList(home) != null && shownList(home).getAdapter().getItemCount() == 20);
        assertEquals("国际快讯22", row(shownList(home), 0));
        RecyclerView list = shownList(home);
        // Scrolling far past the end reaches the last row, which triggers loading the next page.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 24);

        // a second start shows the cached tabs at once, even while the server has none
        List<Store.NewsTab> tabs = new ArrayList<>(server.store.newsTabs);
        // The server's tabs are emptied, so any tabs the second start shows must come from the
        // cache. They are restored in finally even if an assertion fails.
        server.store.newsTabs.clear();
        try {
            MainActivity again = start(MainActivity.class);
            ViewGroup strip2 = (ViewGroup) again.findViewById(R.id.infoTabStrip);
            // The content is visible before any answer arrives. It is checked again after rows
            // load, which shows that the server's empty tab list does not hide it.
            assertEquals(View.VISIBLE, again.findViewById(R.id.contentLayout).getVisibility());
            assertEquals("国内", tabText(strip2, 1));
            waitFor(() -> shownList(again) != null && shownList(again).getChildCount() == 3);
            assertEquals(View.VISIBLE, again.findViewById(R.id.contentLayout).getVisibility());
        } finally {
            server.store.newsTabs.addAll(tabs);
        }
    }

    @Test
    public void readNewsRecordsReadCollectsAndWalksBack() throws Exception {
        MainActivity home = start(MainActivity.class);
        waitFor(() -> shownList(home) != null && shownList(home).getChildCount() == 3);
        Store.News news = null;
        // Finds the stored item whose name matches the second row's title, so its read count can
        // be checked after opening it.
        for (Store.News n : server.store.news) {
            if (n.name.equals(row(shownList(home), 1))) {
                news = n;
            }
        }
        int reads = news.readNum;
        shownList(home).getChildAt(1).performClick();
        Intent intent = nextStarted();
        assertEquals(InfoDetailActivity.class.getName(), intent.getComponent().getClassName());

        // logged out: the collect icon opens login
        InfoDetailActivity detail = start(InfoDetailActivity.class, intent);
        Store.News read = news;
        // Opening the detail page raises the item's readNum on the server by exactly one.
        waitFor(() -> read.readNum == reads + 1);
        X5WebView web = (X5WebView) detail.findViewById(R.id.webview);
        assertEquals(news.weburl, web.getUrl());
        assertEquals(news.name, ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        TextView collect = (TextView) detail.findViewById(R.id.btn_toolbar_right_icon);
        collect.performClick();
        // While logged out, tapping collect starts LoginActivity instead of changing anything.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // collected before: the page shows it, a tap un-collects, another collects again
        Store.User me = loginAs("13800000031");
        // Collecting beforehand means the reopened page must start with the icon in the marked
        // colour.
        call(server, me.token, "collection/changeCollection.do", "type", "0", "source_ID", read.newsId, "collect", "0");
        detail = start(InfoDetailActivity.class, intent);
        TextView icon = (TextView) detail.findViewById(R.id.btn_toolbar_right_icon);
        int white = detail.getResources().getColor(R.color.white);
        int marked = detail.getResources().getColor(R.color.toolbar_collection_color);
        // Waits for the loaded marked state before the first tap, so the taps go marked to white
        // to marked, and the server is checked after each.
        waitFor(() -> icon.getCurrentTextColor() == marked);
        icon.performClick();
        waitFor(() -> icon.getCurrentTextColor() == white);
        assertFalse(server.store.collected(me.account, "0", read.newsId));
        icon.performClick();
        waitFor(() -> icon.getCurrentTextColor() == marked);
        assertTrue(server.store.collected(me.account, "0", read.newsId));

        // a link followed inside the page (the engine keeps the history): back returns to the news, then leaves
        X5WebView page = (X5WebView) detail.findViewById(R.id.webview);
        // Pushing two history entries gives back exactly one step to take: from the related page
        // to the news page.
        ShadowWebView engine = shadowOf((WebView) page.getView());
        engine.pushEntryToHistory(read.weburl);
        engine.pushEntryToHistory(server.store.html("相关阅读", ""));
        // The first back only steps the web history and leaves the activity open; the second has
        // no history left and finishes it.
        detail.onBackPressed();
        assertEquals(read.weburl, page.getUrl());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        InfoDetailActivity third = start(InfoDetailActivity.class, intent);
        // The close button finishes the page directly.
        third.findViewById(R.id.btn_toolbar_close).performClick();
        assertTrue(third.isFinishing());
    }

    @Test
    public void unreachableServerShowsErrorAndReloadLoadsTheTabs() throws Exception {
        // The app takes its base URL from the fly.server property; port 1 on loopback refuses
        // connections, so loading the tabs fails.
        System.setProperty("fly.server", "http://127.0.0.1:1");
        MainActivity home;
        try {
            home = start(MainActivity.class);
            waitFor(() -> error(home).isShown());
            assertEquals(View.GONE, home.findViewById(R.id.contentLayout).getVisibility());
        } finally {
            // The URL is restored in finally before the retry click, so the retry reaches the stub
            // server.
            System.setProperty("fly.server", server.getUrl());
        }
        // Tapping the error view retries loading the tabs; the default tab's three rows and its
        // first label appearing show that it worked.
        error(home).performClick();
        waitFor(() -> shownList(home) != null && shownList(home).getChildCount() == 3);
        assertEquals("推荐", tabText((ViewGroup) home.findViewById(R.id.infoTabStrip), 0));
    }
}
