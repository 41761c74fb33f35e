package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Courts: site/* and a user's courts (user/getPersionalSite.do). */
final class SiteRoutes {
    private SiteRoutes() {
    }

    static void install(StubServer s) {
        final Areas a = Areas.of(s);
        final Store store = s.store;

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

        // account, page: the courts that user added
        s.route("user/getPersionalSite.do", c -> json(a, Store.page(owned(a, c.p("account", "")), c.page())));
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
