/*
 * Builds the Universal Image Loader configuration once at start-up. The default display options
 * are created on first use and then shared by each later caller.
 */
package com.lansano.fly.application;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader set-up: the configuration HitApplication initialises the loader with and
 * the display options the screens pass to displayImage.
 */
public class ImageLoaderConfig {

    /**
     * Null until getDefaultDisplayImageOptions first runs; the same instance is returned
     * afterwards.
     */
    private static DisplayImageOptions defaultOptions = null;

    public static ImageLoaderConfiguration getConfiguration(Context context) {
        // Three loading threads, an 8 MB (8 × 1024 × 1024 = 8,388,608 bytes) memory cache and a 50
        // MB disk cache. Only one decoded size per image is held in memory.
        return new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(8 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(getDefaultDisplayImageOptions())
                .build();
    }

    public static DisplayImageOptions getDefaultDisplayImageOptions() {
        if (defaultOptions == null) {
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. EXACTLY decodes to the
            // target view size, and the EXIF orientation is applied.
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return defaultOptions;
    }
}
