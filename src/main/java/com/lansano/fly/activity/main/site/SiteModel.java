/*
 * Holds one pitch as read from server JSON, with getters only. SiteAdapter shows the name, address
 * and district, and the first address in site_img.
 */
package com.lansano.fly.activity.main.site;

import java.io.Serializable;

/**
 * 球场，字段名即服务端 JSON 的 key（Gson 解析）。
 * site_img 是以逗号分隔的图片地址。
 */
public class SiteModel implements Serializable {

    private String ID;
    private String site_name;
    /**
     * One string of image addresses joined by commas; split it to get each one.
     */
    private String site_img;
    private String site_distect;
    private String site_address;

    public String getID() {
        return ID;
    }

    public String getSite_name() {
        return site_name;
    }

    public String getSite_img() {
        return site_img;
    }

    public String getSite_distect() {
        return site_distect;
    }

    public String getSite_address() {
        return site_address;
    }
}
