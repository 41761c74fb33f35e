package com.lansano.fly.model;

import java.io.Serializable;

/**
 * A user as the server sends it (Gson: field names are the JSON keys). Cached as JSON under
 * "UserModel" for the logged-in user.
 */
public class UserModel implements Serializable {

    private String account;
    private String name;
    private String avatar;
    /** "0" male, "1" female, "2" unknown */
    private String sex;
    private String introduction;
    private String city;
    /** message switches: "0" off, "1" on, "2" on with night mode */
    private String messageStatus;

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCity() {
        return city;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }
}
