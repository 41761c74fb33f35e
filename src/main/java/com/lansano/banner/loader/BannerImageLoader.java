package com.lansano.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts the image of one banner page into its ImageView. path is the element given to
 * BannerView.setImages for that page (a URL, a resource id, ...), the loader decides how to read it.
 */
public interface BannerImageLoader {
    void displayImage(Context context, Object path, ImageView imageView);
}
