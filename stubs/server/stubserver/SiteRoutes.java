package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Courts: site/* and a user's courts (user/getPersionalSite.do); the place search that stands in for the map
 * service's (site/searchAddress.do). A few courts in 杭州市 are seeded at install, so the courts tab has content.
 */
final class SiteRoutes {
    private SiteRoutes() {
    }

    /** the place search's gazetteer: name, address, city, district, latitude, longitude */
    private static final String[][] PLACES = {
            {"黄龙体育中心", "杭州市西湖区黄龙路1号", "杭州市", "西湖区", "30.2680", "120.1380"},
            {"西湖文化广场", "杭州市拱墅区中山北路", "杭州市", "拱墅区", "30.2790", "120.1660"},
            {"湖滨公园", "杭州市上城区湖滨路", "杭州市", "上城区", "30.2590", "120.1630"},
            {"城北体育公园", "杭州市拱墅区石祥路", "杭州市", "拱墅区", "30.3300", "120.1500"},
            {"杭州奥体中心体育馆", "杭州市滨江区飞虹路", "杭州市", "滨江区", "30.2300", "120.2300"},
            {"源深体育中心", "上海市浦东新区源深路655号", "上海市", "浦东新区", "31.2290", "121.5300"},
            {"上海体育场", "上海市徐汇区天钥桥路666号", "上海市", "徐汇区", "31.1830", "121.4370"},
            {"南京东路", "上海市黄浦区南京东路", "上海市", "黄浦区", "31.2370", "121.4800"},
            {"工人体育场", "北京市朝阳区工人体育场北路", "北京市", "朝阳区", "39.9300", "116.4470"},
            {"五棵松体育馆", "北京市海淀区复兴路69号", "北京市", "海淀区", "39.9070", "116.2750"},
            {"奥林匹克公园", "北京市朝阳区北辰东路", "北京市", "朝阳区", "40.0010", "116.3900"},
            {"文三路", "杭州市西湖区文三路", "杭州市", "西湖区", "30.2780", "120.1350"}};

    static void install(StubServer s) {
        final Areas a = s.areas;
        final Store store = s.store;
        seed(a, store);

        // a court is one of the collections' objects (type 2)
        store.objectsByType.put("2", id -> {
            Areas.Site site = a.site(id);
            return site == null ? null : a.siteJson(site);
        });

        // latitude, longitude, city, keyword, page: nearest first when the place is known; header counts
        s.route("site/queryList.do", c -> {
            String keyword = c.p("keyword", "").trim();
            List<Areas.Site> found = new ArrayList<Areas.Site>();
            for (Areas.Site site : Store.reversed(a.sites)) {
                if (keyword.isEmpty() || contains(site.site_name, keyword) || contains(site.site_address, keyword)
                        || contains(site.site_distect, keyword) || contains(site.site_city, keyword)) {
                    found.add(site);
                }
            }
            sortByPlace(found, c);
            int mine = 0;
            for (Areas.Site site : a.sites) {
                if (c.user != null && site.user_account.equals(c.user.account)) {
                    mine++;
                }
            }
            c.put("mySiteNum", mine);
            c.put("siteNum", a.sites.size());
            return json(a, Store.page(found, c.page()));
        });

        // site_name, site_desc, site_longitude, site_latitude, site_city, site_distect, site_address, file0..file8
        s.route("site/addSite.do", c -> {
            Store.User me = c.me();
            Areas.Site site = new Areas.Site();
            site.site_name = Areas.required(c, "site_name", "请输入球场名称");
            site.site_address = Areas.required(c, "site_address", "请选择球场地址");
            site.site_img = Areas.images(c);
            if (site.site_img.isEmpty()) {
                throw new Fail("请选择球场图片");
            }
            site.ID = store.id();
            site.site_desc = c.p("site_desc", "");
            site.site_longitude = c.p("site_longitude", "");
            site.site_latitude = c.p("site_latitude", "");
            site.site_city = c.p("site_city", "");
            site.site_distect = c.p("site_distect", "");
            site.user_account = me.account;
            site.create_time = Store.now();
            a.sites.add(site);
            return a.siteJson(site);
        });

        // ID: the court, its owner ("user"), who praised it ("player", "praise" = the caller did), its open games
        s.route("site/detail.do", c -> {
            Areas.Site site = site(a, c.p("ID"));
            List<Areas.Game> open = new ArrayList<Areas.Game>();
            for (Areas.Game g : a.games) {
                if (site.ID.equals(g.site_ID) && !Areas.ended(g)) {
                    open.add(g);
                }
            }
            Collections.sort(open, new Comparator<Areas.Game>() {
                @Override
                public int compare(Areas.Game x, Areas.Game y) {
                    return String.valueOf(x.start_time).compareTo(String.valueOf(y.start_time));
                }
            });
            List<Object> activity = new ArrayList<Object>();
            for (Areas.Game g : open) {
                activity.add(a.gameJson(g));
            }
            c.put("user", store.userByAccount(site.user_account));
            c.put("player", a.users(site.praisers));
            c.put("praise", c.user != null && site.praisers.contains(c.user.account));
            c.put("activity", activity);
            return a.siteJson(site);
        });

        // ID, page: the court's posts, newest first; articleCount = all of them
        s.route("site/loadMoreSiteDetailArticle.do", c -> {
            Areas.Site site = site(a, c.p("ID"));
            List<Areas.Article> posts = new ArrayList<Areas.Article>();
            for (Areas.Article art : Store.reversed(a.articles)) {
                if ("1".equals(art.article_type) && site.ID.equals(art.site_ID)) {
                    posts.add(art);
                }
            }
            List<Object> out = new ArrayList<Object>();
            for (Areas.Article art : Store.page(posts, c.page())) {
                out.add(a.articleJson(art, c.user));
            }
            c.put("articleCount", posts.size());
            return out;
        });

        // site_ID: praise or take it back; "praise" = the new state
        s.route("site/sitePraise.do", c -> {
            Store.User me = c.me();
            Areas.Site site = site(a, c.p("site_ID"));
            boolean praise = !site.praisers.remove(me.account);
            if (praise) {
                site.praisers.add(me.account);
            }
            c.put("praise", praise);
            return null;
        });

        // page: my courts; mySiteNum, praiseNum (praises my courts got), lable
        s.route("site/queryUserSiteList.do", c -> {
            Store.User me = c.me();
            List<Areas.Site> mine = owned(a, me.account);
            int praises = 0;
            for (Areas.Site site : mine) {
                praises += site.praisers.size();
            }
            c.put("mySiteNum", mine.size());
            c.put("praiseNum", praises);
            c.put("lable", store.lable(me));
            return json(a, Store.page(mine, c.page()));
        });

        // keyword, city: the places (the gazetteer, then the courts kept here) whose name or address holds the
        // keyword, those in the city first
        s.route("site/searchAddress.do", c -> {
            String keyword = c.p("keyword", "").trim();
            final String city = c.p("city", "").trim();
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            if (keyword.isEmpty()) {
                return found;
            }
            // The place search matches only the twelve fixed PLACES entries and the courts kept
            // here that have coordinates. It matches by plain substring of name or address, unlike
            // a map service's search over real places.
            for (String[] p : PLACES) {
                if (p[0].contains(keyword) || p[1].contains(keyword)) {
                    found.add(Store.map("name", p[0], "address", p[1], "city", p[2], "distect", p[3],
                            "latitude", Double.parseDouble(p[4]), "longitude", Double.parseDouble(p[5])));
                }
            }
            for (Areas.Site site : Store.reversed(a.sites)) {
                Double lat = Areas.number(site.site_latitude);
                Double lng = Areas.number(site.site_longitude);
                if (lat != null && lng != null && (contains(site.site_name, keyword) || contains(site.site_address, keyword))) {
                    found.add(Store.map("name", site.site_name, "address", site.site_address, "city", site.site_city,
                            "distect", site.site_distect, "latitude", lat, "longitude", lng));
                }
            }
            Collections.sort(found, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> x, Map<String, Object> y) {
                    return Boolean.compare(!city.equals(x.get("city")), !city.equals(y.get("city")));
                }
            });
            return found;
        });

        // account, page: the courts that user added
        s.route("user/getPersionalSite.do", c -> json(a, Store.page(owned(a, c.p("account", "")), c.page())));
    }

    /** four courts of one user at gazetteer places near the location stand-in's default fix (30.274, 120.155) */
    private static void seed(Areas a, Store store) {
        Store.User owner = store.newUser("13700000000", Store.md5("123456"), "Fly排球");
        String[][] courts = {
                {"黄龙体育中心排球馆", "0", "室内木地板，六块标准场地，晚上开放", "1565C0"},
                {"西湖文化广场排球场", "1", "露天水泥场，两块场地，免费", "2E7D32"},
                {"湖滨沙滩排球场", "2", "西湖边的沙排场，周末人多", "F9A825"},
                {"城北体育公园排球场", "3", "公园里的塑胶场，有灯光", "6A1B9A"}};
        for (String[] court : courts) {
            String[] place = PLACES[Integer.parseInt(court[1])];
            Areas.Site site = new Areas.Site();
            site.ID = store.id();
            site.site_name = court[0];
            site.site_img = store.image(320, 200, Integer.parseInt(court[3], 16)) + "," + store.image(320, 200, 0x90A4AE);
            site.site_desc = court[2];
            site.site_address = place[1] + place[0];
            site.site_city = place[2];
            site.site_distect = place[3];
            site.site_latitude = place[4];
            site.site_longitude = place[5];
            site.user_account = owner.account;
            site.create_time = Store.now();
            a.sites.add(site);
        }
    }

    private static Areas.Site site(Areas a, String id) throws Fail {
        Areas.Site site = id == null ? null : a.site(id);
        if (site == null) {
            throw new Fail("球场不存在");
        }
        return site;
    }

    /** newest first */
    private static List<Areas.Site> owned(Areas a, String account) {
        List<Areas.Site> l = new ArrayList<Areas.Site>();
        for (Areas.Site site : Store.reversed(a.sites)) {
            if (site.user_account.equals(account)) {
                l.add(site);
            }
        }
        return l;
    }

    private static List<Object> json(Areas a, List<Areas.Site> sites) {
        List<Object> out = new ArrayList<Object>();
        for (Areas.Site site : sites) {
            out.add(a.siteJson(site));
        }
        return out;
    }

    /** nearest first when latitude and longitude are sent, else the caller's city first (stable: newest first within) */
    private static void sortByPlace(List<Areas.Site> l, Call c) {
        final Double lat = Areas.number(c.p("latitude"));
        final Double lng = Areas.number(c.p("longitude"));
        final String city = c.p("city", "").trim();
        if (lat != null && lng != null) {
            Collections.sort(l, new Comparator<Areas.Site>() {
                @Override
                public int compare(Areas.Site x, Areas.Site y) {
                    return Double.compare(Areas.distance(lat, lng, x.site_latitude, x.site_longitude),
                            Areas.distance(lat, lng, y.site_latitude, y.site_longitude));
                }
            });
        } else if (!city.isEmpty()) {
            Collections.sort(l, new Comparator<Areas.Site>() {
                @Override
                public int compare(Areas.Site x, Areas.Site y) {
                    return Boolean.compare(!city.equals(x.site_city), !city.equals(y.site_city));
                }
            });
        }
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }
}
