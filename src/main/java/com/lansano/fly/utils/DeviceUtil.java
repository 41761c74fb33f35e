package com.lansano.fly.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lansano.fly.application.AppCache;

import java.util.UUID;

public class DeviceUtil {
    /**
     * 获取设备ID
     * @param context
     */
    public static String getDeviceId(Context context) {
        // Lookup order is the cached value, then the telephony device ID, then a random UUID
        // without dashes (32 hex chars). Whatever is chosen is cached, so later calls return the
        // same ID.
        String android_id = null;
        try {
            android_id = AppCache.getString("DEVICE_ID_DEFAULT", null);
            if (android_id != null && !android_id.trim().equals("")) {
                // 已缓存则直接返回
                return android_id;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            android_id = tm.getDeviceId();
            if (android_id == null || android_id.trim().equals("")) {
                android_id = UUID.randomUUID().toString().replace("-", "");
            }
        } catch (Exception e) {
            // Any failure, such as a missing permission or no telephony service, falls through to
            // the random ID below, so such devices do not all share one ID.
            android_id = null;
        }
        if (android_id == null || android_id.trim().equals("")) {
            // It is cached as well, so once stored it is returned by every later call.
            android_id = UUID.randomUUID().toString().replace("-", "");
        }
        AppCache.putString("DEVICE_ID_DEFAULT", android_id);
        return android_id;
    }
    /**
     * 获取版本名称
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            // getPackageInfo returns null on failure. The resulting exception is swallowed and
            // null is returned.
            versionName = getPackageInfo(context).versionName;
        } catch (Exception ex) {}
        return versionName;
    }

    public static String getVersionName1(Context context) {
        String versionName = null;
        try {
            versionName = getPackageInfo(context).versionName;
        } catch (Exception ex) {}
        return versionName;
    }

    /**
     * 获取版本Code
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // -1 is returned when the package info cannot be read.
        int versionCode = -1;
        try {
            versionCode = getPackageInfo(context).versionCode;
        } catch (Exception ex) {}
        return versionCode;
    }

    /**
     * 获取包信息
     * @return
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
    /**
     * 获取手机型号
     * @return
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    /**
     * 获取Android 版本
     * @return
     */
    public static String getSystemModel() {
        // For example, release "10" gives "android:10".
        return "android:" + Build.VERSION.RELEASE;
    }
}
