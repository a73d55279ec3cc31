/*
 * Pages offers in a ViewPager, one fragment per AppMessage. The list either comes from a map, run
 * through CollectionUtils.arrange with availableOfferPredicate and then kept only where
 * showPager() is true, or is taken as given. getItem chooses the fragment class from adType and,
 * for most types, from whether params "appStatus" equals "complete". It caches each fragment in a
 * SparseArray by position, so later calls for that position return the same instance. Every
 * fragment receives its position and the offer's appId.
 */
package com.welvivan.ladooo.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.fragment.OfferAdCpsFragment;
import com.welvivan.ladooo.fragment.OfferCustomPagerItemFragment;
import com.welvivan.ladooo.fragment.OfferItemResultFragment;
import com.welvivan.ladooo.fragment.OffersAdAppPagerItemFragment;
import com.welvivan.ladooo.fragment.OffersAdFbPagerItemFragment;
import com.welvivan.ladooo.fragment.OffersAdQuizPagerItemFragment;
import com.welvivan.ladooo.fragment.OffersAdVideoPagerItemFragment;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.model.AppMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfferItemsViewPagerAdapter extends FragmentPagerAdapter implements PulsaFreeConstants {

	private List<AppMessage> appMessageList = null;
	public static final String TAG = OfferItemsViewPagerAdapter.class.getCanonicalName();
	/**
	 * Keyed by page position and never cleared in this class, so an entry stays matched to its
	 * offer only while the list order stays the same.
	 */
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public OfferItemsViewPagerAdapter (Activity activity, FragmentManager fragmentManager, Map<String, AppMessage> appMessageMap) {
		super(fragmentManager);

		// The list arrange returns for the map values is narrowed here to entries whose
		// showPager() is true; getCount and positions follow this narrowed list.
		List<AppMessage> messageList = CollectionUtils.arrange(activity, appMessageMap.values(),  CollectionUtils.availableOfferPredicate);
		appMessageList = new ArrayList<AppMessage>();
		for (AppMessage appMessage : messageList) {
			if (appMessage.showPager())
				appMessageList.add(appMessage);
		}
	}

	public OfferItemsViewPagerAdapter (FragmentManager fragmentManager, List<AppMessage> messageList) {
		super(fragmentManager);

		// Used as given, with no showPager filtering, and shared with the caller rather than
		// copied here.
		appMessageList = messageList;
	}

	/**
	 * Relies on AppMessage equality and returns -1 when the message is not in the paged list.
	 */
	public int getPosition(AppMessage appMessage){
		return appMessageList.indexOf(appMessage); }

	@Override
	public Fragment getItem (int position){

		// A cached fragment is returned as-is, even if the offer's status has changed since it was
		// made.
		Fragment fragment = fragments.get(position);

		if (fragment == null) {
			AppMessage appMessage = appMessageList.get(position);
			if (appMessage.adType.equalsIgnoreCase("image")) {
				// "appStatus" is compared case-sensitively with "complete". A missing key or any
				// other value gives the fragment for an unfinished offer, and the same test is
				// repeated for cps, coupon, facebook.upload, video and custom.
				if (appMessage.params.get("appStatus") != null && ((String)appMessage.params.get("appStatus")).equals("complete")) {
					fragment = OfferItemResultFragment.newInstance(position, appMessage.appId);
				} else {
					fragment = OffersAdQuizPagerItemFragment.newInstance(position, appMessage.appId);
				}
			} else if (appMessage.adType.equalsIgnoreCase("app") || appMessage.getAdType().equalsIgnoreCase("refer") ||
					appMessage.getAdType().equalsIgnoreCase("facebook.share") ||
					appMessage.getAdType().equalsIgnoreCase("twitter.share") ||
					appMessage.getAdType().equalsIgnoreCase("profile")){

				// These five types always get the app fragment with no completion check. Since
				// facebook.share is matched here first, only facebook.upload reaches the Facebook
				// branch below.
				fragment = OffersAdAppPagerItemFragment.newInstance(position, appMessage.appId);
			} else if (appMessage.adType.equalsIgnoreCase("cps") || appMessage.adType.equalsIgnoreCase("coupon") ){
				if (appMessage.params.get("appStatus") != null && ((String)appMessage.params.get("appStatus")).equals("complete")) {
					fragment = OfferItemResultFragment.newInstance(position, appMessage.appId);
				} else {
					fragment = OfferAdCpsFragment.newInstance(position, appMessage.appId);
				}
			} else if (appMessage.adType.equalsIgnoreCase("facebook.share") || appMessage.adType.equalsIgnoreCase("facebook.upload")){
				if (appMessage.params.get("appStatus") != null && ((String)appMessage.params.get("appStatus")).equals("complete")) {
					fragment = OfferItemResultFragment.newInstance(position, appMessage.appId);
				} else {
					fragment = OffersAdFbPagerItemFragment.newInstance(position, appMessage.appId);
				}
			} else if (appMessage.adType.equalsIgnoreCase("video")) {
				if (appMessage.params.get("appStatus") != null && ((String)appMessage.params.get("appStatus")).equals("complete")) {
					fragment = OfferItemResultFragment.newInstance(position, appMessage.appId);
				} else {
					fragment = OffersAdVideoPagerItemFragment.newInstance(position, appMessage.appId);
				}
			} else if (appMessage.adType.equalsIgnoreCase("custom")) {
				if (appMessage.params.get("appStatus") != null && ((String)appMessage.params.get("appStatus")).equals("complete")) {
					fragment = OfferItemResultFragment.newInstance(position, appMessage.appId);
				} else {
					fragment = OfferCustomPagerItemFragment.newInstance(position, appMessage.appId);
				}
			} else {
				// Ad types not handled above, such as a type newer than this app, take the generic
				// offer page, as refer and share do.
				fragment = OffersAdAppPagerItemFragment.newInstance(position, appMessage.appId);
			}
			// Stored under its position so a repeat request reuses this instance.
			fragments.put(position, fragment);
		}

		return fragment;
	}

	/**
	 * The page count is the size of the paged list, so with the map constructor only entries
	 * passing showPager() are counted.
	 */
	@Override
	public int getCount(){ return appMessageList.size(); }

}
