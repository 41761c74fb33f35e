// Stand-in for the Baidu map SDK's MarkerOptions: how a marker looks and where it is.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position = null;
    private BitmapDescriptor icon = null;
    private int zIndex = 0;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** The stand-in map can't be dragged on, so markers never move. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    @Override
    Overlay createOverlay(BaiduMap map) {
        return new Marker(map, position, icon, zIndex);
    }
}
