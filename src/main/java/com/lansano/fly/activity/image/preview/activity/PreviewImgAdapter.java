package com.lansano.fly.activity.image.preview.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the picked-image preview, one fragment an image. A state adapter: when an image is
 * removed the screen sets a new adapter, and every page is then built again from the shortened
 * list instead of reusing the fragment that used to sit at its position.
 */
public class PreviewImgAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = null;

    public PreviewImgAdapter(FragmentManager fm, List<Fragment> fragments, Activity activity) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
