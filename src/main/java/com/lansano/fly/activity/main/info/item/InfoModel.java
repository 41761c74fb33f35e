/*
 * Holds one news item from server JSON: its ID, its title and the web address of its page.
 */
package com.lansano.fly.activity.main.info.item;

import java.io.Serializable;

/**
 * 一条资讯，字段名即服务端的JSON键
 */
public class InfoModel implements Serializable {

    private String newsId;  //资讯ID
    private String name;    //标题
    private String weburl;  //资讯页面地址

    public String getNewsId() {
        return newsId;
    }

    public String getName() {
        return name;
    }

    public String getWeburl() {
        return weburl;
    }
}
