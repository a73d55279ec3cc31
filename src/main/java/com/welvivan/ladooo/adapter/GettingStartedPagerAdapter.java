package com.welvivan.ladooo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvivan.ladooo.fragment.GettingStartedItemFragment;

import java.util.List;

/**
 * One getting-started page per onboarding item.
 */
public class GettingStartedPagerAdapter extends FragmentPagerAdapter {

    private final List<String> items;

    public GettingStartedPagerAdapter(FragmentManager fm, List<String> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return GettingStartedItemFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Implemented by the pages, told when their page is shown or left.
     */
    public interface OnViewChangeListener {

        void onViewVisible(int position);

        void onViewHidden(int position);
    }
}
