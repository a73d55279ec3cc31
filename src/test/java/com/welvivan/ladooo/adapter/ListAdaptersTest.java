/*
 * Builds adapters on a plain FragmentActivity and checks their output without the screens around
 * them. The profile adapter gets rows as maps keyed "title", "icon" and "count", and one row is
 * rendered; the plan pager adapter is built with only a fragment manager.
 */
package com.welvivan.ladooo.adapter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welvivan.ladooo.R;

/** List and pager adapters, filled as their screens fill them. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

	/**
	 * A new field value for each test, because JUnit makes a new test instance per method.
	 */
	FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

	@Test
	public void profileRowShowsItsTitleAndCount() {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("title", "Wallet");
		row.put("icon", R.drawable.ic_launcher);
		// The count is the Integer 5; the row shows it as the text "5".
		row.put("count", 5);
		List<Map<String, Object>> rows = Arrays.asList(row);
		// A null convertView makes the adapter build a fresh row for position 0.
		View view = new ProfileListAdapter(activity, rows).getView(0, null, null);
		assertEquals("Wallet", ((TextView) view.findViewById(R.id.profile_list_title)).getText().toString());
		assertEquals("5", ((TextView) view.findViewById(R.id.profile_list_count)).getText().toString());
	}

	@Test
	public void planPagerWithoutPlansHasNoPages() {
		ViewPager pager = new ViewPager(activity);
		// No plans are given, so the pager expects zero pages.
		pager.setAdapter(new RechargePlanAdapter(activity.getSupportFragmentManager()));
		assertEquals(0, pager.getAdapter().getCount());
	}
}
