package com.lansano.fly.application;

import android.app.Application;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.lansano.fly.utils.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The application: sets up the cache, the screen scaling, the image loader and the request queue
 * before any screen starts, and starts the push work, whose receiver keeps the channel id.
 */
public class HitApplication extends Application {

    private static HitApplication instance = null;

    public static HitApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppCache.init(this);
        MultireSolutionManager.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfig.getConfiguration(this));
        RequestManager.init(this);
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, "YOUR_BAIDU_PUSH_API_KEY");
    }
}
