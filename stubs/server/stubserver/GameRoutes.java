package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Games (约球): activity/* and a user's games (user/getPersionalActivity.do, user/getPersionalJionActivity.do). */
final class GameRoutes {
    private GameRoutes() {
    }

    static void install(StubServer s) {
        final Areas a = s.areas;
        final Store store = s.store;

        // a game is one of the collections' objects (type 3)
        store.objectsByType.put("3", id -> {
            Areas.Game g = a.game(id);
            return g == null ? null : a.gameJson(g);
        });

        // page, latitude, longitude, city: open games before ended ones; nearest first when the place is known
        s.route("activity/queryList.do", c -> {
            final Double lat = Areas.number(c.p("latitude"));
            final Double lng = Areas.number(c.p("longitude"));
            final String city = c.p("city", "").trim();
            List<Areas.Game> l = Store.reversed(a.games);
            Collections.sort(l, new Comparator<Areas.Game>() {
                @Override
                public int compare(Areas.Game x, Areas.Game y) {
                    int byEnd = Boolean.compare(Areas.ended(x), Areas.ended(y));
                    if (byEnd != 0) {
                        return byEnd;
                    }
                    if (lat != null && lng != null) {
                        return Double.compare(distance(a, x, lat, lng), distance(a, y, lat, lng));
                    }
                    if (!city.isEmpty()) {
                        return Boolean.compare(!city.equals(cityOf(a, x)), !city.equals(cityOf(a, y)));
                    }
                    return 0;
                }
            });
            return json(a, Store.page(l, c.page()));
        });

        // activity_title, activity_desc, site_ID, address, start_time, end_time, activity_cost, limits, one image "file"
        s.route("activity/addActivity.do", c -> {
            Store.User me = c.me();
            Areas.Game g = new Areas.Game();
            g.activity_img = c.files.get("file");
            if (g.activity_img == null) {
                throw new Fail("请选择活动图片");
            }
            g.activity_title = Areas.required(c, "activity_title", "请输入活动主题");
            g.start_time = Areas.required(c, "start_time", "请选择开始时间");
            g.end_time = Areas.required(c, "end_time", "请选择结束时间");
            Date start = Areas.time(g.start_time);
            Date end = Areas.time(g.end_time);
            if (start == null || end == null) {
                throw new Fail("时间格式不正确");
            }
            if (!start.after(new Date())) {
                throw new Fail("开始时间不能小于当前时间");
            }
            if (!start.before(end)) {
                throw new Fail("开始时间不能大于结束时间");
            }
            Areas.Site site = a.site(c.p("site_ID", ""));
            if (site == null) {
                throw new Fail("请选择活动场地");
            }
            g.activity_desc = Areas.required(c, "activity_desc", "请输入球场描述");
            g.site_ID = site.ID;
            g.address = c.p("address", "").trim().isEmpty() ? site.site_name : c.p("address").trim();
            g.activity_cost = c.p("activity_cost", "免费");
            try {
                g.limits = Integer.parseInt(c.p("limits", "0").trim());
            } catch (NumberFormatException e) {
                throw new Fail("人数不正确");
            }
            if (g.limits < 0) {
                throw new Fail("人数不能小于0");
            }
            g.ID = store.id();
            g.user_account = me.account;
            g.create_time = Store.now();
            a.games.add(g);
            return a.gameJson(g);
        });

        // ID: the game; "user" = who joined, "jion" = the caller did, "attention" = the caller follows the organiser
        s.route("activity/detail.do", c -> {
            Areas.Game g = game(a, c.p("ID"));
            c.put("user", a.users(g.joined));
            c.put("jion", c.user != null && g.joined.contains(c.user.account));
            c.put("attention", c.user != null && store.follows(c.user.account, g.user_account));
            c.put("views", g.views);
            return a.gameJson(g);
        });

        s.route("activity/viewActDetail.do", c -> {
            Areas.Game g = game(a, c.p("ID"));
            g.views++;
            c.put("views", g.views);
            return null;
        });

        // activity_ID, jion: "0" join, "1" leave; a join tells the organiser (message type 4)
        s.route("activity/jionActivity.do", c -> {
            Store.User me = c.me();
            Areas.Game g = game(a, c.p("activity_ID"));
            if (Areas.ended(g)) {
                throw new Fail("活动已结束");
            }
            if ("0".equals(c.p("jion"))) {
                if (!g.joined.contains(me.account)) {
                    if (g.limits > 0 && g.joined.size() >= g.limits) {
                        throw new Fail("报名人数已满");
                    }
                    g.joined.add(me.account);
                    Store.User organiser = store.userByAccount(g.user_account);
                    if (organiser != null && !organiser.account.equals(me.account)) {
                        store.message(organiser, 4, "约球报名", Areas.name(me) + " 报名参加了你的约球「" + g.activity_title + "」", g.ID);
                    }
                }
            } else {
                g.joined.remove(me.account);
            }
            c.put("jion", g.joined.contains(me.account));
            return null;
        });

        // page: the games I organised
        s.route("activity/queryMineList.do", c -> json(a, Store.page(organised(a, c.me().account), c.page())));

        // account, page: the games that user organised
        s.route("user/getPersionalActivity.do", c -> json(a, Store.page(organised(a, c.p("account", "")), c.page())));

        // account, page: the games that user joined
        s.route("user/getPersionalJionActivity.do", c -> {
            String account = c.p("account", "");
            List<Areas.Game> l = new ArrayList<Areas.Game>();
            for (Areas.Game g : Store.reversed(a.games)) {
                if (g.joined.contains(account)) {
                    l.add(g);
                }
            }
            return json(a, Store.page(l, c.page()));
        });
    }

    private static Areas.Game game(Areas a, String id) throws Fail {
        Areas.Game g = id == null ? null : a.game(id);
        if (g == null) {
            throw new Fail("约球不存在");
        }
        return g;
    }

    /** newest first */
    private static List<Areas.Game> organised(Areas a, String account) {
        List<Areas.Game> l = new ArrayList<Areas.Game>();
        for (Areas.Game g : Store.reversed(a.games)) {
            if (g.user_account.equals(account)) {
                l.add(g);
            }
        }
        return l;
    }

    private static double distance(Areas a, Areas.Game g, Double lat, Double lng) {
        Areas.Site site = a.site(g.site_ID);
        return site == null ? Double.MAX_VALUE : Areas.distance(lat, lng, site.site_latitude, site.site_longitude);
    }

    private static String cityOf(Areas a, Areas.Game g) {
        Areas.Site site = a.site(g.site_ID);
        return site == null ? null : site.site_city;
    }

    private static List<Object> json(Areas a, List<Areas.Game> games) {
        List<Object> out = new ArrayList<Object>();
        for (Areas.Game g : games) {
            out.add(a.gameJson(g));
        }
        return out;
    }
}
