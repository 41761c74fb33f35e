/*
 * Holds one user of a follow or fan list as read from server JSON. It has only getters, so its
 * values come from parsing alone.
 */
package com.lansano.fly.activity.main.attention;

import java.io.Serializable;

/**
 * 关注列表或粉丝列表中的一个用户，字段名即服务端的JSON键
 */
public class AttentionModel implements Serializable {

    private String account;     //帐号
    private String avatar;      //头像
    private String name;        //昵称
    private String city;        //城市
    private String sex;         //性别 0：男 1：女

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getSex() {
        return sex;
    }
}
