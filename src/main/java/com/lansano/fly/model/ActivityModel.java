/*
 * Serializable data holder for one activity record, covering its title, image, place, times,
 * state, cost and ownership details. Every field is a String, and each getter and setter reads or
 * writes its field directly, with no parsing, conversion, null checks or validation.
 */
package com.lansano.fly.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets whole instances be put into a Bundle or Intent extra with
 * putSerializable.
 */
public class ActivityModel implements Serializable{
    /**
     * Each field stays null until its setter is called, so any getter can return null.
     */
    private String ID;
    private String activity_img;
    private String activity_title;
    private String address;
    /**
     * Times are kept as raw strings, so ordering or comparing them depends on whatever format the
     * setter was given.
     */
    private String start_time;
    private String end_time;
    /**
     * The state, cost and limit fields are plain strings too; no set of allowed values is enforced
     * here.
     */
    private String activity_state;
    private String activity_desc;
    private String activity_cost;
    private String check_state;
    private String limits;
    private String site_ID;
    private String user_account;
    private String create_time;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCheck_state() {
        return check_state;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getActivity_img() {
        return activity_img;
    }

    public void setActivity_img(String activity_img) {
        this.activity_img = activity_img;
    }

    public String getActivity_cost() {
        return activity_cost;
    }

    public void setActivity_cost(String activity_cost) {
        this.activity_cost = activity_cost;
    }

    public String getActivity_state() {
        return activity_state;
    }

    public void setActivity_state(String activity_state) {
        this.activity_state = activity_state;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public String getSite_ID() {
        return site_ID;
    }

    public void setSite_ID(String site_ID) {
        this.site_ID = site_ID;
    }

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLimits() {
        return limits;
    }

    public void setLimits(String limits) {
        this.limits = limits;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }
}
