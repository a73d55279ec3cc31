/*
 * Shows recharge plans in swipeable tabs and returns the plan the user picks to the screen that
 * opened this one. The plans arrive as a serialized "plans" extra and feed a RechargePlanAdapter
 * behind a ViewPager, and a SlidingTabLayout is bound to that pager. When a TopUpPlanFragment
 * reports a choice through onPlansSelected, the amount and product id become the activity result
 * and the screen closes.
 */
package com.welvivan.ladooo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.RechargePlanAdapter;
import com.welvivan.ladooo.fragment.TopUpPlanFragment;
import com.welvivan.ladooo.recharge.Plans;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.views.SlidingTabLayout;
import com.welvivan.model.APIResponseMessage;

public class TopUpPlansFragmentActivity extends MainFragmentActivity implements
		TopUpPlanFragment.onPlansSelected {

	private SlidingTabLayout tabs;
	private Plans plansMap;
	private RechargePlanAdapter adapter;
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyThemeInner);
		setContentView(R.layout.fragment_topupplans);
		Toolbar cToolBar = getCToolBar(this);
		APIResponseMessage msg = PulsaFreeUtils.loadAPIResponseMessage();
		// The toolbar message is applied only when a stored API response message exists; otherwise
		// the toolbar keeps its default content.
		if (msg != null) {
			updateActionBar(cToolBar, true, msg.userMessage);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pagerPlans);
		// Without a "plans" extra this is null, and the null is handed to the adapter unchanged.
		plansMap = (Plans) getIntent().getSerializableExtra("plans");
		adapter = new RechargePlanAdapter(getSupportFragmentManager(), plansMap);
		pager.setAdapter(adapter);
		tabs.setDistributeEvenly(true);

		tabs.setCustomTabView(R.layout.custom_tab, R.id.tab_text);
		tabs.setResourceId(R.drawable.plans_tab_bg_selector);
		tabs.setTextSize(16);
		tabs.setTextColor(getResources().getColorStateList(
				R.drawable.plans_tab_text_selector));
		tabs.setViewPager(pager);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up in the toolbar acts like the back button, so this path sets no plan data for the
			// caller.
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPlansSelected(String amount, String productId) {
		Intent data = new Intent();
		data.putExtra("amount", amount);
		data.putExtra("productId", productId);
		// The caller reads the "amount" and "productId" extras from this RESULT_OK intent once
		// finish returns control to it.
		setResult(RESULT_OK, data);
		finish();
	}

}
