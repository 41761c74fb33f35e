package com.lansano.banner.listener;

/**
 * Tap on a banner page. position is the index of the page in the list given to setImages.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
