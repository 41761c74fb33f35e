package com.lansano.fly.application;

import android.app.Application;

import com.garrivan.multiresolution.MultireSolutionManager;
import com.lansano.fly.utils.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The application: sets up the cache, the screen scaling, the image loader and the request queue
 * before any screen starts.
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
    }
}
