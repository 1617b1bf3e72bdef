/*
 * Serves a fixed list of fragments and a parallel array of tab titles to a ViewPager; the page
 * count follows the fragment list, and both are indexed by the same position.
 */
package com.example.lwyread.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 历史记录的文本、图片、录音三页
 */
public class HistoryPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private String[] mTitles;

    public HistoryPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        // The titles array needs at least as many entries as there are fragments, or getPageTitle
        // throws for the extra pages.
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The adapter may call this only when the fragment manager has not already kept the page's
        // fragment.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
