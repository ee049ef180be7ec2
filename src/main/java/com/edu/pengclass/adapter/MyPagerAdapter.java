/*
 * Supplies ViewPager pages from a caller-owned list of BaseFragment. Page index equals list index.
 */
package com.edu.pengclass.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.edu.pengclass.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * ViewPager的Fragment适配器：按列表顺序显示各页面
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragmentList;

    public MyPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for pages it has not yet created, so changing the
        // list later does not replace pages already shown.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list shows no pages rather than throwing.
        if (fragmentList != null) {
            return fragmentList.size();
        }
        return 0;
    }
}
