/*
 * Checks the offer rules in CollectionUtils against seven offers that Gson parses from OFFERS,
 * using a bare Robolectric activity as the context. The first test checks two things. arrange must
 * put the offers without a finished status first, pinned on top and then by weight, with the
 * finished ones after them. availableOfferPredicate must decide each offer on its own. The second
 * test checks that getSelectedApps leaves out offers whose package is listed as installed and
 * offers whose status is finished.
 */
package com.welvivan.ladooo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.model.AppMessage;

/** The rules the wall's lists rest on: which offers are shown, and in what order. */
@RunWith(RobolectricTestRunner.class)
public class OfferRulesTest {

	/**
	 * Single quotes parse because Gson reads leniently. done and gone carry their own appStatus,
	 * shared carries one only on its child, and pinned has weight 0 but sets the key param. mid,
	 * high and low differ only by weight.
	 */
	private static final String OFFERS = "{'low':{'id':'low','weight':1,'appStoreId':'com.low'},"
			+ "'high':{'id':'high','weight':9,'appStoreId':'com.high'},"
			+ "'done':{'id':'done','weight':20,'params':{'appStatus':'complete'}},"
			+ "'gone':{'id':'gone','weight':30,'params':{'appStatus':'exhaust'}},"
			+ "'shared':{'id':'shared','weight':40,'child':{'id':'c','params':{'appStatus':'complete'}}},"
			+ "'pinned':{'id':'pinned','weight':0,'params':{'key':'true'}},"
			+ "'mid':{'id':'mid','weight':5}}";

	/**
	 * JUnit builds a new test instance for each test, so each test parses its own map.
	 */
	private final Map<String, AppMessage> offers = new Gson().fromJson(OFFERS, new TypeToken<Map<String, AppMessage>>() {}.getType());
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	/**
	 * Keeps the list order, so a sequence such as [pinned, high, mid, low] can be compared as one
	 * string.
	 */
	private static List<String> ids(List<AppMessage> apps) {
		List<String> ids = new ArrayList<String>();
		for (AppMessage app : apps) ids.add(app.id);
		return ids;
	}

	@Test
	public void availableOffersComeFirstByWeightPinnedOnTop() {
		List<AppMessage> arranged = CollectionUtils.arrange(activity, offers.values(), CollectionUtils.availableOfferPredicate);
		// pinned comes first despite weight 0, then high (9), mid (5) and low (1).
		assertEquals("[pinned, high, mid, low]", ids(arranged.subList(0, 4)).toString());
		// The three finished offers fill positions 4 to 6 in an order the test leaves open, so
		// only membership is checked.
		assertTrue(ids(arranged.subList(4, 7)).containsAll(java.util.Arrays.asList("done", "gone", "shared")));
		// shared has no status of its own, yet it fails the predicate, so its child's completed
		// status is what counts.
		assertFalse(CollectionUtils.availableOfferPredicate.apply(offers.get("shared"), activity));
		assertTrue(CollectionUtils.availableOfferPredicate.apply(offers.get("mid"), activity));
	}

	@Test
	public void wallLeavesOutInstalledAndFinishedOffers() {
		// com.high is listed as installed, and the other package in the list matches no offer.
		LadoooContext.getInstance().setInstalledApps("com.android.chrome,com.high");
		List<String> shown = ids(CollectionUtils.getSelectedApps(activity, offers.values()));
		assertTrue(shown.contains("low") && shown.contains("pinned"));
		assertFalse(shown.contains("high") || shown.contains("done") || shown.contains("gone"));
		// Cleared so the installed list set here does not carry into later tests that read
		// LadoooContext.getInstance().
		LadoooContext.getInstance().setInstalledApps(null);
	}
}
