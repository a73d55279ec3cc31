/*
 * Supplies a fixed list of fragments with titles and tab icons to a ViewPager that uses an icon
 * tab indicator. FragmentStatePagerAdapter may destroy pages and ask for them again, and each
 * request returns the list's fragment at that index.
 */
package com.welvivan.ladooo.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welvivan.ladooo.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RechargePagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    private Activity activity;
    private ArrayList<Fragment> fragments;
    /**
     * Only two icons exist, so getIconResId works for index 0 or 1; asking for a third page's icon
     * throws ArrayIndexOutOfBoundsException.
     */
    private int[] icons = {R.drawable.topup_tab_selector, R.drawable.voucher_tab_selector};
    private List<String> titles;

    public RechargePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public RechargePagerAdapter(Activity activity, FragmentManager fm, List<String> titleList, ArrayList<Fragment> fragmentsList) {
        super(fm);

        this.activity = activity;
        this.fragments = fragmentsList;
        this.titles = titleList;
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getIconResId(int index) {
        return icons[index];
    }
}
