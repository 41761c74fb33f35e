/*
 * Holds one comment on a post as read from server JSON. Name and avatar can be replaced after
 * parsing, and a reply links to the comment it answers through parent.
 */
package com.lansano.fly.activity.main.circle;

import java.io.Serializable;

/**
 * 帖子评论，字段名即服务端的JSON键
 */
public class CommentModel implements Serializable {

    private String ID;                  //评论ID
    private String name;                //评论者昵称
    private String avatar;              //评论者头像
    private String user_account;        //评论者帐号
    private String comment_content;     //评论内容
    private String create_time;         //评论时间
    /**
     * A whole nested comment, so a reply carries the answered comment's author and text; for a
     * top-level comment there is no parent.
     */
    private CommentModel parent;        //原评论，只有回复时才有

    public String getID() {
        return ID;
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

    public String getUser_account() {
        return user_account;
    }

    public String getComment_content() {
        return comment_content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public CommentModel getParent() {
        return parent;
    }

    public void setParent(CommentModel parent) {
        this.parent = parent;
    }
}
