/*
 * Serves a list of fragments to a ViewPager, together with parallel lists of titles, drawable ids
 * and optional badge counts, all read by position. Callers use getDrawable and getBadges to
 * decorate tabs and updateBadgeCount to change a count.
 */
package com.welvivan.ladooo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    List<Fragment> fragments;
    List<String> titles;
    List<Integer> icons;
    List<Integer> badges;

    public ViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> list, List<String> titleList, List<Integer> iconList) {
        super(fm);
        this.mContext = context;
        this.fragments = list;
        this.titles = titleList;
        this.icons = iconList;
    }

    /**
     * The badges list is kept by reference, so updateBadgeCount writes into the caller's own list
     * and the caller sees the new counts too.
     */
    public ViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> list, List<String> titleList, List<Integer> iconList, List<Integer> badges) {
        super(fm);
        this.mContext = context;
        this.fragments = list;
        this.titles = titleList;
        this.icons = iconList;
        this.badges = badges;
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public int getDrawable(int position) {
        return icons.get(position);
    }

    //Returns 0 when no badges are set
    public int getBadges(int position) {
        // A non-empty badge list must cover the requested position.
        if (badges != null && !badges.isEmpty()) {
            return badges.get(position);
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    //Update the badge number at the given position
    public void updateBadgeCount(int position, int count) {
        // With no badge list the update is dropped; nothing here redraws the tab, so the caller
        // has to refresh it.
        if (badges != null) {
            badges.set(position, count);
        }
    }
}
