package com.lansano.fly.model;

import java.io.Serializable;

/**
 * The start screen's ad, as initial/openApp.do sends it under data.ads (Gson: field names are the
 * JSON keys); the start screen reads its image. InitialService caches it as JSON under
 * AdsModel.class.getName().
 */
public class AdsModel implements Serializable {

    private String img;

    public String getImg() {
        return img;
    }
}
