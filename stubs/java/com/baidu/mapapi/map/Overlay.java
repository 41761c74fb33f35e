// Stand-in for the Baidu map SDK's Overlay: something drawn on the map, with its stacking order
// and the app's extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    final BaiduMap map;
    int zIndex;
    private Bundle extraInfo = null;

    Overlay(BaiduMap map, int zIndex) {
        this.map = map;
        this.zIndex = zIndex;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Overlays with a higher zIndex are drawn above the others. */
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        map.onOverlayChanged(this);
    }
}
