/*
 * Pages recharge plans by category: each key of the Plans map becomes a tab titled with that key,
 * and its page is a TopUpPlanFragment built from the key's value.
 */
package com.welvivan.ladooo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welvivan.ladooo.fragment.TopUpPlanFragment;
import com.welvivan.ladooo.recharge.Plans;

public class RechargePlanAdapter extends FragmentStatePagerAdapter {
    private String circleId;
    private String operatorId;
    private Object[] titles;
    private Plans plans;

    public RechargePlanAdapter(FragmentManager fm, Plans plans) {
        super(fm);

        this.plans = plans;
        // Keys are copied to an array once, so page order follows the map's iteration order, and
        // later changes to the map neither add nor remove pages.
        titles = plans.getPlans().keySet().toArray();
    }

    public RechargePlanAdapter(FragmentManager fm) {
        super(fm);
        // No plans given: an empty set, so the pager has no pages.
        plans = new Plans();
        titles = plans.getPlans().keySet().toArray();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position].toString();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is created each time the pager asks for this page.
        return TopUpPlanFragment.newInstance(position, plans.getPlans().get(titles[position]));
    }
}
