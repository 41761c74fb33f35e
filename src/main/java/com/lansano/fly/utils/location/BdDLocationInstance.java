/*
 * Wraps a Baidu LocationClient that requests repeated fixes with GPS on, bd09ll coordinates and
 * address data. Each non-null fix is written to AppCache, posted on the EventBus as a LocateEvent
 * carrying the city, and then passed to the optional OnBDLocationListener. The constructor
 * configures the client. start and stop check isStarted first, so a repeated call does nothing.
 */
package com.lansano.fly.utils.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.eventbus.LocateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 百度定位SDK实例
 */
public class BdDLocationInstance {
	private LocationClient mLocClient = null;
	/**
	 * Interval between fixes in milliseconds, 10 s by default, and handed to setScanSpan in init.
	 */
	private int scanTime = 10*1000;
	private OnBDLocationListener listener = null;
	
	public BdDLocationInstance(Context context) {
		init(context);
	}
	public BdDLocationInstance(Context context,int scanTime) {
		// Must be set before init runs, because init copies it into the client option.
		this.scanTime = scanTime;
		init(context);
	}
	private void init(Context context){
		mLocClient = new LocationClient(context); 
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location!=null){
					// The lists read the position and city from the cache; the home screen sends
					// the city to the server on LocateEvent.
					AppCache.putString("latitude", location.getLatitude() + "");
					AppCache.putString("longitude", location.getLongitude() + "");
					AppCache.putString("city", location.getCity());
					EventBus.getDefault().post(new LocateEvent(location.getCity()));
					// The listener field is read on each fix, so one set after start still gets
					// later results.
					if(listener!=null){
						listener.onLocateSuccess(location);
					}
				}
			}
		}); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(scanTime);
		// Asks for address data, which is where the city read in the callback comes from.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
	}
	
	/**
	 * 开始定位
	 */
	public void start(){
		if(mLocClient!=null && !mLocClient.isStarted()){
			mLocClient.start();
		}
	}
	
	/**
	 * 停止定位
	 */
	public void stop(){
		if(mLocClient!=null && mLocClient.isStarted()){
			mLocClient.stop();
		}
	}
	
	/**
	 * 设置定位回调事件
	 * @param listener
	 */
	public void setOnBDLocationListener(OnBDLocationListener listener){
		this.listener = listener;
	}
	
}
