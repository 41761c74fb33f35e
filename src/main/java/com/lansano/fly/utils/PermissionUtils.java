package com.lansano.fly.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. The answer comes back in the activity's onRequestPermissionsResult.
 */
public class PermissionUtils {

    private Activity activity = null;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when reading the SD card is already allowed; otherwise asks for it with requestCode and
     * returns false.
     */
    public boolean requestReadSDCardPermissions(int requestCode) {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return granted;
    }
}
