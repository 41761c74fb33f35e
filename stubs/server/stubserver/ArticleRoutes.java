package stubserver;

import java.util.ArrayList;
import java.util.List;

/** The circle's posts: article/* and a user's posts (user/getPersionalArticle.do). */
final class ArticleRoutes {
    private ArticleRoutes() {
    }

    static void install(StubServer s) {
        final Areas a = s.areas;
        final Store store = s.store;

        // a post is one of the collections' objects (type 1)
        store.objectsByType.put("1", id -> {
            Areas.Article art = a.article(id);
            return art == null ? null : a.articleJson(art, null);
        });

        // page: every post, newest first
        s.route("article/queryCircleList.do", c -> json(a, Store.page(Store.reversed(a.articles), c.page()), c.user));

        // page: the posts of the users I follow
        s.route("article/queryAttentionList.do", c -> {
            Store.User me = c.me();
            List<Areas.Article> l = new ArrayList<Areas.Article>();
            for (Areas.Article art : Store.reversed(a.articles)) {
                if (store.follows(me.account, art.user_account)) {
                    l.add(art);
                }
            }
            return json(a, Store.page(l, c.page()), me);
        });

        // content, type ("0" circle | "1" a court's post, ID = the court), file0..file8
        s.route("article/addArticle.do", c -> {
            Store.User me = c.me();
            Areas.Article art = new Areas.Article();
            art.article_content = c.p("content", "");
            if (art.article_content.trim().isEmpty()) {
                throw new Fail("新帖子内容不能为空");
            }
            art.article_type = "1".equals(c.p("type")) ? "1" : "0";
            if ("1".equals(art.article_type)) {
                Areas.Site site = a.site(c.p("ID", ""));
                if (site == null) {
                    throw new Fail("球场不存在");
                }
                art.site_ID = site.ID;
            }
            art.article_img = Areas.images(c);
            art.ID = store.id();
            art.user_account = me.account;
            art.create_time = Store.now();
            a.articles.add(art);
            return a.articleJson(art, me);
        });

        // ID: the post with its praisers and comments
        s.route("article/queryArticleDetail.do", c -> a.articleDetailJson(article(a, c.p("ID")), c.user));

        s.route("article/viewArticle.do", c -> {
            Areas.Article art = article(a, c.p("ID"));
            art.views++;
            c.put("views", art.views);
            return null;
        });

        // ID, praise = the current state ("1" praised): "praise" = the new state; a praise tells the author (type 2)
        s.route("article/praiseArticle.do", c -> {
            Store.User me = c.me();
            Areas.Article art = article(a, c.p("ID"));
            boolean praise = !"1".equals(c.p("praise"));
            if (praise && !art.praisers.contains(me.account)) {
                art.praisers.add(me.account);
                Store.User author = store.userByAccount(art.user_account);
                if (author != null && !author.account.equals(me.account)) {
                    store.message(author, 2, "点赞", Areas.name(me) + " 赞了你的帖子：" + brief(art.article_content), art.ID);
                }
            } else if (!praise) {
                art.praisers.remove(me.account);
            }
            c.put("praise", praise);
            c.put("praiseNum", art.praisers.size());
            return null;
        });

        // article_ID, content, parent_ID ("" for a comment on the post): the new comment; tells the author and,
        // for a reply, the one replied to (type 1)
        s.route("article/addComment.do", c -> {
            Store.User me = c.me();
            Areas.Article art = article(a, c.p("article_ID"));
            String content = c.p("content", "");
            if (content.trim().isEmpty()) {
                throw new Fail("评论内容不能为空");
            }
            Areas.Comment parent = null;
            String parentId = c.p("parent_ID", "");
            if (!parentId.isEmpty()) {
                for (Areas.Comment cm : art.comments) {
                    if (cm.ID.equals(parentId)) {
                        parent = cm;
                    }
                }
                if (parent == null || parent.deleted) {
                    throw new Fail("评论已删除");
                }
            }
            Areas.Comment cm = new Areas.Comment();
            cm.ID = store.id();
            cm.article_ID = art.ID;
            cm.user_account = me.account;
            cm.comment_content = content;
            cm.create_time = Store.now();
            cm.parent = parent;
            art.comments.add(cm);
            Store.User author = store.userByAccount(art.user_account);
            if (author != null && !author.account.equals(me.account)) {
                store.message(author, 1, "评论", Areas.name(me) + " 评论了你的帖子：" + brief(content), art.ID);
            }
            if (parent != null && !parent.user_account.equals(me.account) && !parent.user_account.equals(art.user_account)) {
                Store.User to = store.userByAccount(parent.user_account);
                if (to != null) {
                    store.message(to, 1, "回复", Areas.name(me) + " 回复了你的评论：" + brief(content), art.ID);
                }
            }
            return a.commentJson(cm, true);
        });

        // articleId, ID: the comment's author or the post's author deletes it
        s.route("article/delComment.do", c -> {
            Store.User me = c.me();
            Areas.Article art = article(a, c.p("articleId"));
            for (Areas.Comment cm : art.comments) {
                if (cm.ID.equals(c.p("ID")) && !cm.deleted) {
                    if (!cm.user_account.equals(me.account) && !art.user_account.equals(me.account)) {
                        throw new Fail("只能删除自己的评论");
                    }
                    cm.deleted = true;
                    return null;
                }
            }
            throw new Fail("评论不存在");
        });

        // ID: the author deletes the post
        s.route("article/delArticle.do", c -> {
            Store.User me = c.me();
            Areas.Article art = article(a, c.p("ID"));
            if (!art.user_account.equals(me.account)) {
                throw new Fail("只能删除自己的帖子");
            }
            a.articles.remove(art);
            return null;
        });

        // page: my posts
        s.route("article/queryUserArticle.do", c -> {
            Store.User me = c.me();
            return json(a, Store.page(written(a, me.account), c.page()), me);
        });

        // account, page: that user's posts
        s.route("user/getPersionalArticle.do", c -> json(a, Store.page(written(a, c.p("account", "")), c.page()), c.user));
    }

    private static Areas.Article article(Areas a, String id) throws Fail {
        Areas.Article art = id == null ? null : a.article(id);
        if (art == null) {
            throw new Fail("帖子不存在或已删除");
        }
        return art;
    }

    /** newest first */
    private static List<Areas.Article> written(Areas a, String account) {
        List<Areas.Article> l = new ArrayList<Areas.Article>();
        for (Areas.Article art : Store.reversed(a.articles)) {
            if (art.user_account.equals(account)) {
                l.add(art);
            }
        }
        return l;
    }

    private static List<Object> json(Areas a, List<Areas.Article> articles, Store.User viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Areas.Article art : articles) {
            out.add(a.articleJson(art, viewer));
        }
        return out;
    }

    private static String brief(String text) {
        return text.length() > 30 ? text.substring(0, 30) + "…" : text;
    }
}
