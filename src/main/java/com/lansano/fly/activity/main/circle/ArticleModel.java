/*
 * Holds one post as read from server JSON: its author, text, images, source, like state and a few
 * of its latest comments. Setters exist only for author name, avatar and sex and for the like
 * count and flag. Every other field keeps its parsed value.
 */
package com.lansano.fly.activity.main.circle;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子，字段名即服务端的JSON键
 */
public class ArticleModel implements Serializable {

    private String ID;                      //帖子ID
    private String account;                 //作者帐号
    private String name;                    //作者昵称
    private String avatar;                  //作者头像
    private String sex;                     //作者性别 0：男 1：女
    private String create_time;             //发布时间
    private String article_content;         //帖子内容
    /**
     * Kept as a single string; split it on commas to get each image address.
     */
    private String article_img;             //图片，逗号分隔
    private String article_type;            //帖子来源 0：圈子 1：球场
    private String tagName;                 //来源名称
    /**
     * The count and the flag below are separate fields, so whoever flips praiseFlag must change
     * praise to match, for example 5 to 6 when liking.
     */
    private int praise;                     //点赞人数
    private boolean praiseFlag;             //我是否点赞
    /**
     * total counts every comment, while comment holds only the latest few, so total can be larger
     * than the list's size.
     */
    private int total;                      //评论总数
    private List<CommentModel> comment;     //最新的几条评论

    public String getID() {
        return ID;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getArticle_content() {
        return article_content;
    }

    public String getArticle_img() {
        return article_img;
    }

    public String getArticle_type() {
        return article_type;
    }

    public String getTagName() {
        return tagName;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public boolean isPraiseFlag() {
        return praiseFlag;
    }

    public void setPraiseFlag(boolean praiseFlag) {
        this.praiseFlag = praiseFlag;
    }

    public int getTotal() {
        return total;
    }

    public List<CommentModel> getComment() {
        return comment;
    }
}
