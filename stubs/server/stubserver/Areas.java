package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What courts, games and articles keep, shared by SiteRoutes, GameRoutes and ArticleRoutes (a site page lists its
 * games and posts, a game shows its court's place, a post its court's name). One per server: StubServer.areas.
 * The answers' shapes are built here too, with the app's model field names as keys.
 */
final class Areas {

    /** a court; keys of the app's SiteModel */
    static final class Site {
        String ID;
        String site_name;
        String site_img;
        String site_desc;
        String site_longitude;
        String site_latitude;
        String site_city;
        String site_distect;
        String site_address;
        String user_account;
        String create_time;
        /** accounts that praised it, in order */
        final List<String> praisers = new ArrayList<String>();
    }

    /** a game (约球, "activity" in the server's words) */
    static final class Game {
        String ID;
        String activity_title;
        String activity_img;
        String activity_desc;
        /** "yyyy-MM-dd HH:mm" as the app sends them */
        String start_time;
        String end_time;
        String create_time;
        String activity_cost;
        String address;
        int limits;
        String site_ID;
        String user_account;
        int views;
        /** accounts that joined, in order */
        final List<String> joined = new ArrayList<String>();
    }

    /** a post of the circle; type "0" circle, "1" a court's post (site_ID) */
    static final class Article {
        String ID;
        String user_account;
        String article_content;
        String article_img;
        String article_type;
        String site_ID;
        String create_time;
        int views;
        final List<String> praisers = new ArrayList<String>();
        /** oldest first; deleted ones stay (replies still show them) but are not listed */
        final List<Comment> comments = new ArrayList<Comment>();
    }

    static final class Comment {
        String ID;
        String article_ID;
        String user_account;
        String comment_content;
        String create_time;
        Comment parent;
        boolean deleted;
    }

    final Store store;
    final List<Site> sites = new ArrayList<Site>();
    final List<Game> games = new ArrayList<Game>();
    final List<Article> articles = new ArrayList<Article>();

    Areas(Store store) {
        this.store = store;
    }

    Site site(String id) {
        for (Site s : sites) {
            if (s.ID.equals(id)) {
                return s;
            }
        }
        return null;
    }

    Game game(String id) {
        for (Game g : games) {
            if (g.ID.equals(id)) {
                return g;
            }
        }
        return null;
    }

    Article article(String id) {
        for (Article a : articles) {
            if (a.ID.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** the users of these accounts, in order (unknown accounts left out) */
    List<Store.User> users(List<String> accounts) {
        List<Store.User> l = new ArrayList<Store.User>();
        for (String account : accounts) {
            Store.User u = store.userByAccount(account);
            if (u != null) {
                l.add(u);
            }
        }
        return l;
    }

    /** how a user is named in notifications */
    static String name(Store.User u) {
        return u.name == null || u.name.isEmpty() ? u.account : u.name;
    }

    // ---- answers ----

    Map<String, Object> siteJson(Site s) {
        return Store.map("ID", s.ID, "site_name", s.site_name, "site_img", s.site_img, "site_desc", s.site_desc,
                "site_longitude", s.site_longitude, "site_latitude", s.site_latitude, "site_city", s.site_city,
                "site_distect", s.site_distect, "site_address", s.site_address, "user_account", s.user_account,
                "create_time", s.create_time);
    }

    /** the keys of both the app's InvitationModel and ActivityModel */
    Map<String, Object> gameJson(Game g) {
        Site s = site(g.site_ID);
        Store.User u = store.userByAccount(g.user_account);
        Map<String, Object> m = Store.map("ID", g.ID, "activity_title", g.activity_title, "activity_img", g.activity_img,
                "activity_desc", g.activity_desc, "start_time", g.start_time, "end_time", g.end_time,
                "create_time", g.create_time, "activity_cost", g.activity_cost, "address", g.address,
                "limits", g.limits, "site_ID", g.site_ID, "check_state", "0", "activity_state", "0",
                "activity_status", ended(g) ? "1" : "0", "type", underWay(g) ? "1" : "0",
                "user_account", g.user_account, "account", g.user_account, "views", g.views);
        if (s != null) {
            m.put("site_latitude", s.site_latitude);
            m.put("site_longitude", s.site_longitude);
            m.put("site_distect", s.site_distect);
        }
        if (u != null) {
            m.put("name", u.name);
            m.put("avatar", u.avatar);
            m.put("sex", u.sex);
        }
        return m;
    }

    /** a post as the lists read it (ArticleModel): praise is the count, comment the latest three */
    Map<String, Object> articleJson(Article a, Store.User viewer) {
        Map<String, Object> m = articleHead(a);
        List<Comment> shown = shownComments(a);
        List<Object> latest = new ArrayList<Object>();
        for (int i = 0; i < shown.size() && i < 3; i++) {
            latest.add(commentJson(shown.get(i), true));
        }
        m.put("praise", a.praisers.size());
        m.put("praiseFlag", viewer != null && a.praisers.contains(viewer.account));
        m.put("total", shown.size());
        m.put("comment", latest);
        return m;
    }

    /** a post as its page reads it: praise is the users, comment all of them, attention = the viewer follows the author */
    Map<String, Object> articleDetailJson(Article a, Store.User viewer) {
        Map<String, Object> m = articleHead(a);
        List<Object> comments = new ArrayList<Object>();
        for (Comment cm : shownComments(a)) {
            comments.add(commentJson(cm, true));
        }
        m.put("attention", viewer != null && store.follows(viewer.account, a.user_account));
        m.put("praise", users(a.praisers));
        m.put("comment", comments);
        return m;
    }

    private Map<String, Object> articleHead(Article a) {
        Store.User u = store.userByAccount(a.user_account);
        Site s = "1".equals(a.article_type) ? site(a.site_ID) : null;
        Map<String, Object> m = Store.map("ID", a.ID, "account", a.user_account, "user_account", a.user_account,
                "create_time", a.create_time, "article_content", a.article_content, "article_img", a.article_img,
                "article_type", a.article_type, "views", a.views);
        if (u != null) {
            m.put("name", u.name);
            m.put("avatar", u.avatar);
            m.put("sex", u.sex);
        }
        if (s != null) {
            m.put("site_ID", s.ID);
            m.put("tagName", s.site_name);
        }
        return m;
    }

    /** newest first, deleted ones left out */
    static List<Comment> shownComments(Article a) {
        List<Comment> l = new ArrayList<Comment>();
        for (Comment cm : a.comments) {
            if (!cm.deleted) {
                l.add(cm);
            }
        }
        Collections.reverse(l);
        return l;
    }

    /** CommentModel; a reply carries its parent (one level) */
    Map<String, Object> commentJson(Comment cm, boolean withParent) {
        Store.User u = store.userByAccount(cm.user_account);
        Map<String, Object> m = Store.map("ID", cm.ID, "article_ID", cm.article_ID, "user_account", cm.user_account,
                "comment_content", cm.comment_content, "create_time", cm.create_time);
        if (u != null) {
            m.put("name", u.name);
            m.put("avatar", u.avatar);
        }
        if (withParent && cm.parent != null) {
            m.put("parent_ID", cm.parent.ID);
            m.put("parent", commentJson(cm.parent, false));
        }
        return m;
    }

    // ---- times, places, files ----

    static Date time(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static boolean ended(Game g) {
        Date end = time(g.end_time);
        return end != null && end.before(new Date());
    }

    static boolean underWay(Game g) {
        Date start = time(g.start_time);
        return start != null && !start.after(new Date()) && !ended(g);
    }

    static Double number(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** metres between two points, or MAX_VALUE when either is unknown */
    static double distance(Double lat1, Double lng1, String lat2s, String lng2s) {
        Double lat2 = number(lat2s);
        Double lng2 = number(lng2s);
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return Double.MAX_VALUE;
        }
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** the stored upload URLs of fields file0..file8, in that order, comma-separated */
    static String images(Call c) {
        Map<Integer, String> byIndex = new TreeMap<Integer, String>();
        for (Map.Entry<String, String> e : c.files.entrySet()) {
            if (e.getKey().startsWith("file")) {
                try {
                    byIndex.put(Integer.parseInt(e.getKey().substring(4)), e.getValue());
                } catch (NumberFormatException ignored) {
                    // "file" itself or another name: not one of file0..file8
                }
            }
        }
        return String.join(",", byIndex.values());
    }

    static String required(Call c, String name, String message) throws Fail {
        String v = c.p(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail(message);
        }
        return v.trim();
    }
}
