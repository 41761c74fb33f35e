/*
 * Holds one video comment as the server sends it, with field names matching the JSON keys so it
 * can be filled by name-based parsing. Every field is a string except parent, which nests the
 * comment being replied to. Being Serializable lets instances be put into a Bundle or Intent.
 */
package com.lansano.fly.activity.main.live.detail;

import java.io.Serializable;

public class ZhiboCommentModel implements Serializable {

    private String ID ;               //： "ID" : "评论ID",
    private String zhibo_ID ;               //： "zhibo_ID" : "评论视频ID",
    private String comment_content ;               //： "comment_content" : "评论内容",
    private String parent_ID ;               //： "parent_ID" : "父评论ID",
    private String user_account ;               //： "user_account" : "评论用户的account",
    /**
     * The deletion flag is kept as a string; none of the code here reads it.
     */
    private String comment_del ;               //： "comment_del" : "是否删除标识",
    /**
     * The time stays a raw string and is only formatted when a row is shown.
     */
    private String create_time ;               //： "create_time" : "评论时间"
    private ZhiboCommentModel parent;//：{原评论} 只有子评论的时候才出现
    private String name;// : "评论者昵称"
    private String avatar;// : " 评论者头像"

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getZhibo_ID() {
        return zhibo_ID;
    }

    public void setZhibo_ID(String zhibo_ID) {
        this.zhibo_ID = zhibo_ID;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getParent_ID() {
        return parent_ID;
    }

    public void setParent_ID(String parent_ID) {
        this.parent_ID = parent_ID;
    }

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getComment_del() {
        return comment_del;
    }

    public void setComment_del(String comment_del) {
        this.comment_del = comment_del;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * The comment adapter checks this for null to decide whether to show the quoted parent line.
     */
    public ZhiboCommentModel getParent() {
        return parent;
    }

    public void setParent(ZhiboCommentModel parent) {
        this.parent = parent;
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
}
