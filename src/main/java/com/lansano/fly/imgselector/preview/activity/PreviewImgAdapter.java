package com.lansano.fly.imgselector.preview.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of ImgSelectorPreActivity: the other picker's preview pages, one fragment an image.
 */
public class PreviewImgAdapter extends com.lansano.fly.activity.image.preview.activity.PreviewImgAdapter {

    public PreviewImgAdapter(FragmentManager fm, List<Fragment> fragments, Activity activity) {
        super(fm, fragments, activity);
    }
}
