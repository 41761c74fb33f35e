package com.lansano.fly.utils.location;

import com.baidu.location.BDLocation;

/**
 * 定位回调事件
 */
public interface OnBDLocationListener {
	
	/**
	 * 定位结果成功回调方法
	 * @param location
	 */
	public void onLocateSuccess(BDLocation location);
	
}
