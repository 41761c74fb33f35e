// Stand-in for the Baidu map SDK's BaiduMap: the map a MapView shows. It keeps its overlays,
// what it shows (MapStatus), the user's location and the click listeners; its MapView draws
// them. getMarkers() lists the markers, each drawn as a view tagged with its Marker, so
// mapView.findViewWithTag(marker).performClick() clicks one.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private boolean myLocationEnabled = false;
    private MyLocationData locationData = null;
    private OnMarkerClickListener onMarkerClickListener = null;
    private OnMapClickListener onMapClickListener = null;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        mapView.updateViews();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.locationData = data;
        mapView.updateViews();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /** Moves the map at once: there is no animation here. */
    public void animateMapStatus(MapStatusUpdate update) {
        this.mapStatus = update.mapStatus;
        mapView.updateViews();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        mapView.addOverlayView(overlay);
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
        mapView.removeOverlayViews();
    }

    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    void onOverlayChanged(Overlay overlay) {
        if (overlays.contains(overlay)) {
            mapView.updateViews();
        }
    }

    void onIconChanged(Marker marker) {
        if (overlays.contains(marker)) {
            mapView.updateIcon(marker);
        }
    }

    void onMarkerClick(Marker marker) {
        if (onMarkerClickListener != null) {
            onMarkerClickListener.onMarkerClick(marker);
        }
    }

    void onMapClick(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }
}
