/*
 * A settings screen that edits the user's message-receiving preference, shows and clears the local
 * cache size, and opens sharing and an about page. The two switches combine into one state code
 * that changeSwitch sends; on success the user model is updated, written back to AppCache under
 * "UserModel", and updateMsgState sets both switches again from the user model. The cache size is
 * the recursive sum of file lengths under the image loader's cache directory, and clearing empties
 * the image loader caches before deleting the files there. onActivityCreated fills in the share
 * data, switches, version and cache size only when a user model is available.
 */
package com.lansano.fly.activity.main.setting;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.BaseShareActivity;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.DeviceUtil;
import com.lansano.fly.widget.sw.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseShareActivity {

    private UserModel userModel = null;
    private SwitchButton switch_receave = null;
    private SwitchButton switch_night = null;
    private View btn_clear_cache = null;
    private TextView cache_size_text = null;
    private View btn_share = null;
    private View btn_about = null;
    private TextView app_version = null;

    public int getViewLayout() {
        return R.layout.setting_layout;
    }

    public void onInitView() {
        this.switch_receave = (SwitchButton) findViewById(R.id.switch_receave);
        this.switch_receave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value sent is the receive switch inverted with night unchanged; the switches
                // are set from the stored state only after the server accepts the change.
                boolean receave = !SettingActivity.this.switch_receave.isCheck();
                boolean night = SettingActivity.this.switch_night.isCheck();
                changeSwitch(receave, night);
            }
        });
        this.switch_night = (SwitchButton) findViewById(R.id.switch_night);
        this.switch_night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the mirror of the receive handler: night is inverted and receive keeps
                // its current value.
                boolean receave = SettingActivity.this.switch_receave.isCheck();
                boolean night = !SettingActivity.this.switch_night.isCheck();
                changeSwitch(receave, night);
            }
        });
        this.btn_clear_cache = findViewById(R.id.btn_clear_cache);
        this.btn_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ImageLoader memory and disk caches are cleared first, then the remaining
                // files are deleted, and the label is recomputed so it shows the new size.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                deleteCacheFile(StorageUtils.getCacheDirectory(getActivity()));
                reloadCacheSize();
                showToast("已清除缓存");
            }
        });
        this.cache_size_text = (TextView) findViewById(R.id.cache_size_text);
        this.btn_share = findViewById(R.id.btn_share);
        this.btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });
        this.btn_about = findViewById(R.id.btn_about);
        this.btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lancherActivity(AboutActivity.class);
            }
        });
        this.app_version = (TextView) findViewById(R.id.app_version);
    }

    public void onActivityCreated() {
        showContentView(true);
        setToolbarTitle("设置");
        userModel = getUserModel();
        // Without a user model, only a toast is shown; the share data, switches, version and cache
        // label are left unset.
        if (userModel == null) {
            showCenterToast("初始化失败");
        } else {
            setShareData("Fly排球", "Fly排球，带你飞的社交平台", "", "https://app.example");
            updateMsgState();
            app_version.setText("版本"+ DeviceUtil.getVersionName(this));
            reloadCacheSize();
        }
    }

    private void changeSwitch(boolean receave, boolean night) {
        Map<String, String> params = new HashMap<>();
        // "0": messages off, "1": messages on, "2": messages on including night
        final String state;
        // Example: receive on with night off gives "1", both on gives "2", and receive off gives
        // "0" whatever night is.
        if (receave) {
            if (night) {
                state = "2";
            } else {
                state = "1";
            }
        } else {
            state = "0";
        }
        params.put("state", state);
        HitRequest request = new HitRequest(getActivity(), "https://app.example/api-2-0-0/app/user/setMgState.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                if (response.optInt("code") == 0) {
                    // The local model changes only on code 0, so the switches follow the server's
                    // answer; otherwise its message is shown and the switches are not refreshed.
                    userModel.setMessageStatus(state);
                    // The whole model is serialized with Gson before updateMsgState re-reads the
                    // user model and repaints the switches.
                    AppCache.putString("UserModel", new Gson().toJson(userModel));
                    updateMsgState();
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request);
    }

    private void updateMsgState() {
        userModel = getUserModel();
        if (userModel != null) {
            // "0" clears both switches and disables night, and "1" turns on receive only; any
            // other value, including null, is treated as receive and night on.
            if ("0".equals(userModel.getMessageStatus())) {
                switch_receave.setChecked(false);
                switch_night.setChecked(false);
                switch_night.setEnabled(false);
            } else if ("1".equals(userModel.getMessageStatus())) {
                switch_receave.setChecked(true);
                switch_night.setChecked(false);
                switch_night.setEnabled(true);
            } else {
                switch_receave.setChecked(true);
                switch_night.setChecked(true);
                switch_night.setEnabled(true);
            }
        }
    }

    private void reloadCacheSize() {
        double size = 0;
        // Example: 1572864 bytes of cache gives 1.5 MB, which is shown as "1.50"; a missing
        // directory shows "0.00".
        File cacheDir = StorageUtils.getCacheDirectory(this);
        if (cacheDir != null && cacheDir.exists()) {
            size = getSize(cacheDir);
        }
        // The pattern keeps at least one integer digit, so 0.25 is shown as "0.25" rather than
        // ".25".
        DecimalFormat df = new DecimalFormat("######0.00");
        cache_size_text.setText("大小（" + df.format(size) + "M）");
    }

    private void deleteCacheFile(File cacheFile) {
        if (cacheFile == null || !cacheFile.isDirectory()) {
            return;
        }
        File[] flist = cacheFile.listFiles();
        if (flist == null || flist.length == 0) {
            return;
        }
        // Subdirectories are emptied recursively but never deleted themselves, so the directory
        // tree remains; an exception on one entry is logged and the loop continues with the next.
        for (File f : flist) {
            try {
                if (f.isDirectory()) {
                    deleteCacheFile(f);
                } else {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // size in megabytes
    private double getSize(File file) {
        // A path that does not exist counts as 0, and a directory whose listing returns null adds
        // nothing; each file adds its byte length divided by 1024 twice.
        double size = 0;
        if (file == null || !file.exists()) {
            return size;
        } else if (!file.isFile()) {
            File[] fl = file.listFiles();
            if (fl != null) {
                for (File f : fl) {
                    size += getSize(f);
                }
            }
            return size;
        } else {
            size += ((double) file.length() / 1024d / 1024d);
            return size;
        }
    }

}
