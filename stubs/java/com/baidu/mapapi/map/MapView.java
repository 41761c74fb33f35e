// Stand-in for the Baidu map SDK's MapView: no map tiles are drawn here. A plain view that shows
// its BaiduMap's markers (each a view with the marker's picture, tagged with its Marker) and the
// user's location dot, placed around the map's centre by the Web Mercator projection at the
// map's zoom level. A tap on a marker reaches the marker click listener; a tap elsewhere reaches
// the map click listener with the point tapped.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final Map<Overlay, View> overlayViews = new LinkedHashMap<>();
    private final View locationDot;
    private LatLng tapped = null;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE9EFE3);
        map = new BaiduMap(this);

        int size = (int) (14 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFF2F80ED);
        dot.setStroke(size / 7, Color.WHITE);
        locationDot = new View(context);
        locationDot.setBackground(dot);
        locationDot.setVisibility(View.GONE);
        addView(locationDot, new LayoutParams(size, size));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** There are no zoom controls to show here. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing renders in the background here, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing renders in the background here, so there is nothing to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    void addOverlayView(final Overlay overlay) {
        if (!(overlay instanceof Marker)) {
            return;
        }
        final Marker marker = (Marker) overlay;
        ImageView view = new ImageView(getContext());
        if (marker.icon != null) {
            view.setImageBitmap(marker.icon.bitmap);
        }
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerClick(marker);
            }
        });
        overlayViews.put(overlay, view);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateViews();
    }

    void updateIcon(Marker marker) {
        ((ImageView) overlayViews.get(marker)).setImageBitmap(marker.icon.bitmap);
    }

    void removeOverlayViews() {
        for (View view : overlayViews.values()) {
            removeView(view);
        }
        overlayViews.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateViews();
    }

    /** Places the markers (bottom centre on their point) and the location dot (centred on it). */
    void updateViews() {
        for (Map.Entry<Overlay, View> entry : overlayViews.entrySet()) {
            Marker marker = (Marker) entry.getKey();
            View view = entry.getValue();
            if (marker.position == null) {
                view.setVisibility(View.GONE);
                continue;
            }
            view.setTranslationX(screenX(marker.position) - view.getWidth() / 2f);
            view.setTranslationY(screenY(marker.position) - view.getHeight());
            view.setTranslationZ(marker.zIndex);
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            LatLng point = new LatLng(data.latitude, data.longitude);
            locationDot.setTranslationX(screenX(point) - locationDot.getWidth() / 2f);
            locationDot.setTranslationY(screenY(point) - locationDot.getHeight() / 2f);
            locationDot.setVisibility(View.VISIBLE);
        } else {
            locationDot.setVisibility(View.GONE);
        }
    }

    /** The width of the whole world in pixels at the map's zoom level. */
    private double worldSize() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) * getResources().getDisplayMetrics().density / 2;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float screenX(LatLng point) {
        LatLng centre = map.getMapStatus().target;
        return (float) (getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(centre.longitude)) * worldSize());
    }

    private float screenY(LatLng point) {
        LatLng centre = map.getMapStatus().target;
        return (float) (getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(centre.latitude)) * worldSize());
    }

    private LatLng fromScreen(float x, float y) {
        LatLng centre = map.getMapStatus().target;
        double mx = mercatorX(centre.longitude) + (x - getWidth() / 2.0) / worldSize();
        double my = mercatorY(centre.latitude) + (y - getHeight() / 2.0) / worldSize();
        double longitude = mx * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tapped = fromScreen(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    /** A click on the map itself: the tapped point, or the map's centre when not tapped. */
    @Override
    public boolean performClick() {
        super.performClick();
        map.onMapClick(tapped != null ? tapped : map.getMapStatus().target);
        tapped = null;
        return true;
    }
}
