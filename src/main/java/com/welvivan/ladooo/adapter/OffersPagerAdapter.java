/*
 * Supplies a fragment pager with pages, icons, titles and a per-page Boolean from parallel lists
 * that share one index. The page count comes from the fragment list alone, so each of the other
 * lists needs at least that many entries.
 */
package com.welvivan.ladooo.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OffersPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
	private List<String> titles;
	private List<Integer> icons;
    private List<Boolean> status;
	private List<Fragment> fragments;
    private Activity activity;

	public OffersPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	public OffersPagerAdapter(Activity activity, FragmentManager fm, ArrayList<Fragment> fragments, List<String> content,List<Integer> icons, List<Boolean> status) {
		super(fm);
        this.activity=activity;
		this.fragments = fragments;
        this.status=status;
		this.icons=icons;
		titles = content;

	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getIconResId(int index) {
		return icons.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

    @Override
    public CharSequence getPageTitle(int position){
        return titles.get(position);
    }

    /**
     * Returns the boxed value as stored, so a null entry stays null rather than becoming false.
     */
    public Boolean getStatus(int index) {
        return status.get(index);
    }
}
