package stubserver;

/** Tests' shortcut to courts and games kept by stubs/server (its Areas are package-private). */
public final class SitesGamesSeed {
    private SitesGamesSeed() {
    }

    /** a court owned by account at the given place; returns its ID */
    public static String court(StubServer s, String account, String name, String latitude, String longitude) {
        Areas.Site site = new Areas.Site();
        site.ID = s.store.id();
        site.site_name = name;
        site.site_img = s.store.image(8, 8, 0x2E7D32);
        site.site_desc = name + "的介绍";
        site.site_latitude = latitude;
        site.site_longitude = longitude;
        site.site_city = "杭州市";
        site.site_distect = "西湖区";
        site.site_address = "杭州市西湖区" + name;
        site.user_account = account;
        site.create_time = Store.now();
        synchronized (s.store) {
            s.areas.sites.add(site);
        }
        return site.ID;
    }

    /** a game on the court, organised by account, times "yyyy-MM-dd HH:mm"; returns its ID */
    public static String game(StubServer s, String account, String siteId, String title, String start, String end) {
        Areas.Game g = new Areas.Game();
        g.ID = s.store.id();
        g.activity_title = title;
        g.activity_img = s.store.image(8, 8, 0x1565C0);
        g.activity_desc = title + "的介绍";
        g.start_time = start;
        g.end_time = end;
        g.create_time = Store.now();
        g.activity_cost = "免费";
        g.address = "1号场";
        g.site_ID = siteId;
        g.user_account = account;
        synchronized (s.store) {
            s.areas.games.add(g);
        }
        return g.ID;
    }

    public static void join(StubServer s, String gameId, String account) {
        synchronized (s.store) {
            s.areas.game(gameId).joined.add(account);
        }
    }

    public static void clearGames(StubServer s) {
        synchronized (s.store) {
            s.areas.games.clear();
        }
    }
}
