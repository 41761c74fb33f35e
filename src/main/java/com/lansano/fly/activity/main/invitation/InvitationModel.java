/*
 * Holds one ball game event and its organizer as read from server JSON. Most fields have a getter
 * and a setter, so a model can also be filled in by hand. check_state, activity_state and
 * user_account have only setters. Status flags, coordinates and cost are kept as strings and must
 * be compared or parsed by the caller.
 */
package com.lansano.fly.activity.main.invitation;

import java.io.Serializable;

/**
 * 约球（活动）及其发起人，字段名即服务端 JSON 的 key（Gson 解析）。
 */
public class InvitationModel implements Serializable {

    /**
     * The event ID, as a string.
     */
    private String ID; // 活动ID
    private String activity_title; // 活动标题
    private String activity_img; // 活动图片
    private String activity_desc; // 活动描述
    private String start_time; // 开始时间 yyyy-MM-dd HH:mm
    private String end_time; // 结束时间
    private String create_time; // 发布时间
    /**
     * Text, not a number: check for "免费" before parsing an amount.
     */
    private String activity_cost; // 费用，"免费" 或金额
    private String address; // 详细地址
    /**
     * An int, so when the value is not set it stays 0, which reads the same as no limit.
     */
    private int limits; // 人数限制，0 为不限
    private String site_ID; // 场地ID
    private String check_state; // 报名审核
    private String activity_state; // 活动状态
    /**
     * activity_status and type are two different flags, each compared with "1": the first marks an
     * ended event, the second one that is running.
     */
    private String activity_status; // "1" 已结束
    private String type; // "1" 进行中
    /**
     * The coordinates arrive as digit strings; parse them, for example with Double.parseDouble,
     * before using them as numbers.
     */
    private String site_latitude; // 场地纬度（数字字符串）
    private String site_longitude; // 场地经度（数字字符串）
    /**
     * Has a getter only, like activity_status, type and the coordinates, so it can only come from
     * parsing.
     */
    private String site_distect; // 场地所在区
    private String avatar; // 发起人头像
    private String name; // 发起人昵称
    /**
     * account and user_account both hold the organizer's account: account can be read and set,
     * user_account only set.
     */
    private String account; // 发起人账号
    private String sex; // 发起人性别 "0" 男 "1" 女
    private String user_account; // 发起人账号

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public String getActivity_img() {
        return activity_img;
    }

    public void setActivity_img(String activity_img) {
        this.activity_img = activity_img;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getActivity_cost() {
        return activity_cost;
    }

    public void setActivity_cost(String activity_cost) {
        this.activity_cost = activity_cost;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLimits() {
        return limits;
    }

    public void setLimits(int limits) {
        this.limits = limits;
    }

    public String getSite_ID() {
        return site_ID;
    }

    public void setSite_ID(String site_ID) {
        this.site_ID = site_ID;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }

    public void setActivity_state(String activity_state) {
        this.activity_state = activity_state;
    }

    public String getActivity_status() {
        return activity_status;
    }

    public String getType() {
        return type;
    }

    public String getSite_latitude() {
        return site_latitude;
    }

    public String getSite_longitude() {
        return site_longitude;
    }

    public String getSite_distect() {
        return site_distect;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }
}
