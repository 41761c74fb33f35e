/*
 * Pages a list of PreviewFragment objects for a ViewPager; page n is the list's nth fragment.
 */
package com.lansano.fly.previewimg;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One PreviewFragment a page, in list order.
 */
public class PreviewAdapter extends FragmentStatePagerAdapter {

    private List<PreviewFragment> fragments = null;

    public PreviewAdapter(FragmentManager fm, List<PreviewFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than a crash.
        return fragments == null ? 0 : fragments.size();
    }
}
