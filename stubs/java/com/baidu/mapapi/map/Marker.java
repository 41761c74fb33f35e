// Stand-in for the Baidu map SDK's Marker: a picture pinned to a point of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    final LatLng position;
    BitmapDescriptor icon;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex) {
        super(map, zIndex);
        this.position = position;
        this.icon = icon;
    }

    /** A new picture, shown at once by the marker's view. */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.onIconChanged(this);
    }
}
