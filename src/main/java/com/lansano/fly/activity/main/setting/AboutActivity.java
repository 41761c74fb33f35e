/*
 * Shows the About screen with the app name taken from resources and the version name read through
 * DeviceUtil. onInitView fills both text views, and onActivityCreated shows the content and sets
 * the title.
 */
package com.lansano.fly.activity.main.setting;

import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.utils.DeviceUtil;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    public int getViewLayout() {
        return R.layout.about_layout;
    }

    @Override
    public void onInitView() {
        TextView about_app_name = (TextView) findViewById(R.id.about_app_name);
        about_app_name.setText(getResources().getString(R.string.app_name));
        TextView about_version = (TextView) findViewById(R.id.about_version);
        // The version name follows the prefix with no space, so version 2.0 shows as "版本2.0".
        about_version.setText("版本" + DeviceUtil.getVersionName(this));
    }

    @Override
    public void onActivityCreated() {
        showContentView(true);
        setToolbarTitle("关于");
    }
}
