package stubserver;

import com.lansano.fly.utils.MD5;

import java.util.ArrayList;
import java.util.List;

/** Tests' shortcut to the circle's posts kept by stubs/server (its Areas are package-private). */
public final class ArticlesSeed {
    private ArticlesSeed() {
    }

    /** the user of account, made ("用户" + last four digits, password 123456) if missing */
    public static Store.User user(StubServer s, String account) {
        Store.User u = s.store.userByAccount(account);
        return u != null ? u : s.store.newUser(account, MD5.getMD5String("123456"), "用户" + account.substring(7));
    }

    /** a circle post by account with n served images; returns its ID */
    public static String post(StubServer s, String account, String content, int images) {
        user(s, account);
        Areas.Article a = new Areas.Article();
        a.ID = s.store.id();
        a.user_account = account;
        a.article_content = content;
        a.article_type = "0";
        a.create_time = Store.now();
        StringBuilder img = new StringBuilder();
        for (int i = 0; i < images; i++) {
            img.append(i == 0 ? "" : ",").append(s.store.image(8, 8, 0x202020 * (i + 1)));
        }
        a.article_img = img.toString();
        synchronized (s.store) {
            s.areas.articles.add(a);
        }
        return a.ID;
    }

    /** account's comment on the post; returns its ID */
    public static String comment(StubServer s, String account, String articleId, String content) {
        user(s, account);
        Areas.Comment c = new Areas.Comment();
        c.ID = s.store.id();
        c.article_ID = articleId;
        c.user_account = account;
        c.comment_content = content;
        c.create_time = Store.now();
        synchronized (s.store) {
            s.areas.article(articleId).comments.add(c);
        }
        return c.ID;
    }

    public static void praise(StubServer s, String account, String articleId) {
        user(s, account);
        synchronized (s.store) {
            s.areas.article(articleId).praisers.add(account);
        }
    }

    public static void clear(StubServer s) {
        synchronized (s.store) {
            s.areas.articles.clear();
        }
    }

    /** the IDs of all posts, newest first */
    public static List<String> ids(StubServer s) {
        List<String> l = new ArrayList<String>();
        for (Areas.Article a : Store.reversed(s.areas.articles)) {
            l.add(a.ID);
        }
        return l;
    }

    /** content, images (csv), author and views of the post, or null when it is gone */
    public static String[] article(StubServer s, String id) {
        Areas.Article a = s.areas.article(id);
        return a == null ? null : new String[]{a.article_content, a.article_img, a.user_account, "" + a.views};
    }

    public static List<String> praisers(StubServer s, String id) {
        return new ArrayList<String>(s.areas.article(id).praisers);
    }

    /** the shown comments, newest first, as "account:content" or "account:content>parent's content" */
    public static List<String> comments(StubServer s, String id) {
        List<String> l = new ArrayList<String>();
        for (Areas.Comment c : Areas.shownComments(s.areas.article(id))) {
            l.add(c.user_account + ":" + c.comment_content + (c.parent == null ? "" : ">" + c.parent.comment_content));
        }
        return l;
    }
}
