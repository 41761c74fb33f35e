/*
 * Shows one site on a Baidu map: the site's coordinates and name arrive as intent extras, the
 * camera moves there, and a marker drawn from an inflated label view is placed on the spot.
 * Tapping the marker hands the location to the external Baidu Map app through a baidumap URI, with
 * a toast when that app can't be started. onInitView prepares the map and the tap listener,
 * onActivityCreated reads the extras and places the marker, and the resume, pause and release
 * hooks forward the lifecycle to the MapView.
 */
package com.lansano.fly.activity.main.site.detail.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lansano.fly.R;
import com.lansano.fly.base.BaseActivity;
import com.garrivan.multiresolution.MultireSolutionManager;

public class SiteMapActivity extends BaseActivity {


    private String ID = null;
    private String siteName = null;
    private double longitude = 0;
    private double latitude = 0;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    @Override
    public int getViewLayout() {
        return R.layout.site_detail_map;
    }

    @Override
    public void onInitView() {
        showContentView(true);
        mMapView =  (MapView) findViewById(R.id.mapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // The listener reads latitude, longitude and siteName at tap time, so it sees the values
        // loaded later in onActivityCreated.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                boolean isOpened = false;
                // Any failure to start the external app, such as no installed app handling the
                // URI, is swallowed and leaves isOpened false, so the toast asking the user to
                // install Baidu Map is shown instead.
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("baidumap://map/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(siteName) + "&content=makeamarker&traffic=on"));
                    startActivity(intent);
                    isOpened = true;
                } catch (Exception e) {

                }
                if(!isOpened){
                    showCenterToast("请安装百度地图APP");
                }
                return true;
            }
        });
        mBaiduMap.setMyLocationEnabled(true);
    }

    @Override
    public void onActivityCreated() {
        setToolbarTitle("查看地理位置");
        // Extras must be present, since getString is called on the bundle directly; a missing
        // coordinate reads as 0.0.
        Bundle bundle = getIntent().getExtras();
        ID = bundle.getString("ID");
        siteName = bundle.getString("siteName");
        longitude = bundle.getDouble("longitude");
        latitude = bundle.getDouble("latitude");

        // Animates the camera to the site at zoom level 16; this needs mBaiduMap set by
        // onInitView.
        LatLng ll = new LatLng(latitude,longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(16.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        // The label view is inflated without a parent, scaled, filled with the site name, then
        // rendered into the marker's icon through BitmapDescriptorFactory.fromView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.site_detail_map_overlay,null,false);
        MultireSolutionManager.scale(view);
        TextView mapSiteName = (TextView) view.findViewById(R.id.mapSiteName);
        mapSiteName.setText(siteName);
        BitmapDescriptor free_view = BitmapDescriptorFactory.fromView(view);
        LatLng latLng = new LatLng(latitude, longitude); // 中心点
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(free_view).zIndex(0).draggable(false);
        mBaiduMap.addOverlay(markerOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        mMapView.onDestroy();
    }
}
