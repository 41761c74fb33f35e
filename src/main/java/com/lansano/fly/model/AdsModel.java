package com.lansano.fly.model;

import java.io.Serializable;

/**
 * The start screen's ad, as initial/openApp.do sends it under data.ads (Gson: field names are the
 * JSON keys). InitialService caches it as JSON under AdsModel.class.getName().
 */
public class AdsModel implements Serializable {

    private String ID;
    private String title;
    private String img;
    private String link;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
