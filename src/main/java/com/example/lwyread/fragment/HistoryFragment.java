/*
 * Hosts a tabbed pager of past entries. Three child fragments, for text, image and voice history,
 * are created and handed to a HistoryPagerAdapter together with the title array. The TabLayout is
 * then linked to the ViewPager so that tabs and pages stay in step. ButterKnife binds the views
 * before initTabs runs, because initTabs uses mTab and mPager.
 */
package com.example.lwyread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;
import com.example.lwyread.adapter.HistoryPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {
    private HistoryPagerAdapter mAdapter;
    /**
     * Tab titles. Their length also bounds the tab loop below, so mNames must have at least as
     * many entries.
     */
    private String[] mTitles = new String[]{"文本", "图片", "录音"};
    private String[] mNames = new String[]{"txt", "img", "voice"};
    private List<Fragment> mFragments = new ArrayList<>();
    @BindView(R.id.tab_FindFragment_title)
    TabLayout mTab;
    @BindView(R.id.vp_FindFragment_pager)
    ViewPager mPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_history, null);
        ButterKnife.bind(this, v);
        initTabs(v);
        return v;
    }

    private void initTabs(View v) {
        HistoryTxtFragment txt = new HistoryTxtFragment();
        mFragments.add(txt);

        HistoryImgFragment img = new HistoryImgFragment();
        mFragments.add(img);

        HistoryVoiceFragment voice = new HistoryVoiceFragment();
        mFragments.add(voice);

        for (int i = 0; i < mTitles.length; i++) {
            mTab.addTab(mTab.newTab().setText(mNames[i]));
        }

        // The child fragment manager is used because the pages live inside this fragment. List
        // order fixes page order: text, then image, then voice.
        mAdapter = new HistoryPagerAdapter(getChildFragmentManager(), mFragments,mTitles);
        mPager.setAdapter(mAdapter);
        mTab.setupWithViewPager(mPager);
    }

}
