/*
 * Tests HomeFragmentActivity opened on the offer link, after a full sign-up through the launcher.
 * The static helpers are also used by OfferTypesTest: signUp, balance read from the top bar,
 * cached reading the stored user, backendAnswers replacing the server's handler, and tap picking a
 * wall row by offer id. The tests reach into HomeFragmentActivity.offersFragment and its adapter
 * directly and call its methods. They settle before asserting so server replies have landed.
 */
package com.welvivan.ladooo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.FeaturedOfferFragmentActivity;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;

/** The offer wall (ladooo://offer) against the backend stand-in, after the app's own sign-up. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	/**
	 * Built again by openWall before each test.
	 */
	HomeFragmentActivity wall;

	/** Starts the stand-ins and signs a new user up through the launcher. */
	static void signUp() throws Exception {
		AppRunner.startStandIns();
		LadoooContext.getInstance();
		// The context is created and reloaded from disk before the launch, so the sign-up runs
		// against that stored state.
		LadoooContext.readFromDisk();
		AppRunner.launch(AppRunner.intentFor(null));
	}

	/** The balance the top bar shows. */
	static double balance(Activity screen) {
		// Strips everything but digits and dots, so a label such as ₹ 100 parses as 100.0.
		return Double.parseDouble(((TextView) screen.findViewById(R.id.btn_ab_wallet)).getText().toString().replaceAll("[^0-9.]", ""));
	}

	static UserMessage cached() {
		// Reads the user from the stored API response, so it reflects what the app last saved, not
		// what a screen shows.
		return PulsaFreeUtils.loadAPIResponseMessage().getUserMessage();
	}

	/** From now on the offers backend answers every request with the given code and body. */
	static void backendAnswers(final int code, final String body) {
		// The old handler is removed first because HttpServer.createContext throws for a path that
		// already has a context.
		AppRunner.server.removeContext("/welvivan/");
		AppRunner.server.createContext("/welvivan/", ex -> {
			// The header takes the byte count of the UTF-8 body, which can differ from the
			// character count.
			byte[] bytes = body.getBytes("UTF-8");
			ex.sendResponseHeaders(code, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
	}

	@Before
	public void openWall() throws Exception {
		signUp();
		// Settled longer than later steps because the wall's first loads, including the featured
		// splash, all happen here.
		wall = Robolectric.buildActivity(HomeFragmentActivity.class, AppRunner.intentFor("ladooo://offer")).setup().get();
		AppRunner.settle(1500);
	}

	@Test
	public void wallListsOffersWithBalanceBadgeAndFeaturedSplash() throws Exception {
		List<String> text = AppRunner.visibleText(wall);
		assertTrue(text.toString(), text.contains("News Reader") && text.contains("Quick quiz"));
		assertEquals(cached().balance, balance(wall), 0.001);
		// The wall starts the featured offer screen for a result, with app2 as its offer.
		Intent featured = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(FeaturedOfferFragmentActivity.class.getName(), featured.getComponent().getClassName());
		assertEquals("app2", featured.getStringExtra("appId"));
		// A local broadcast with a count of 3 must show up as visible text 3.
		LocalBroadcastManager.getInstance(wall).sendBroadcast(new Intent("ladooo.BACKGROUND_NOTIFICATION").putExtra("count", 3));
		AppRunner.settle(100);
		assertTrue(AppRunner.visibleText(wall).contains("3"));
	}

	@Test
	public void refreshRereadsStateAndShowsTheTabs() throws Exception {
		// A claim through ServiceUtils alone does not make the cached offer pending. It only reads
		// as pending after the wall's refresh.
		ServiceUtils.claimOffers(wall, cached().getAppMap().get("app1"));
		AppRunner.settle(500);
		assertFalse(cached().getAppMap().get("app1").getCurrentMoment().isPendingMoment());
		HomeFragmentActivity.offersFragment.gotoRefresh(false);
		AppRunner.settle(800);
		assertTrue(cached().getAppMap().get("app1").getCurrentMoment().isPendingMoment());
		// A second wall built from the same link must show all three tabs.
		HomeFragmentActivity again = Robolectric.buildActivity(HomeFragmentActivity.class, AppRunner.intentFor("ladooo://offer")).setup().get();
		AppRunner.settle(800);
		assertTrue(AppRunner.visibleText(again).containsAll(Arrays.asList("Offers", "Pending", "Completed")));
	}

	@Test
	public void failedClaimFromTheWallClosesTheSpinner() throws Exception {
		OffersFragment offers = HomeFragmentActivity.offersFragment;
		int shop = 0;
		while (!"cps1".equals(offers.adapter.getItem(shop).id)) shop++;
		// With pager set to false the tap stays on the wall, and with the id renamed the claim
		// cannot succeed. The ProgressDialog it showed must be dismissed afterwards.
		offers.adapter.getItem(shop).params.put("pager", "false");
		offers.adapter.getItem(shop).id = "withdrawn";
		offers.offerItemInteractionListener.onOfferInteraction(shop);
		AppRunner.settle(800);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog);
		assertFalse(spinner.isShowing());
	}

	/** Taps the wall's row of the offer, as the list does. */
	static void tap(String id) throws Exception {
		OffersFragment offers = HomeFragmentActivity.offersFragment;
		// Scans rows until the adapter item's id matches, then sends the same interaction the list
		// sends on a tap.
		int row = 0;
		while (!id.equals(offers.adapter.getItem(row).id)) row++;
		offers.offerItemInteractionListener.onOfferInteraction(row);
		AppRunner.settle(800);
	}

	@Test
	public void shareReferAndProfileOffersOpenTheirScreens() throws Exception {
		while (shadowOf(wall).getNextStartedActivity() != null) ;
		double before = cached().balance;
		tap("fbshare1");
		// The share offer completes on the tap itself and adds 2 to the cached balance.
		assertTrue(cached().getAppMap().get("fbshare1").isCompleted());
		assertEquals(before + 2, cached().balance, 0.001);
		tap("tw1");
		assertEquals("twitter.com", shadowOf(wall).getNextStartedActivity().getData().getHost());
		tap("refer1");
		assertEquals("ladooo://share", shadowOf(wall).getNextStartedActivity().getDataString());
		tap("profile1");
		assertEquals("ladooo://profile", shadowOf(wall).getNextStartedActivity().getDataString());
	}

	@Test
	public void referralHeaderBindsAgainAfterTheListChanges() throws Exception {
		// Two rebinds run while a referral code is set. The code is cleared before the check, and
		// the header must stay visible.
		LadoooContext.getInstance().setReferralShareCode("FRIEND1");
		OffersFragment offers = HomeFragmentActivity.offersFragment;
		for (int i = 0; i < 2; i++) {
			offers.adapter.notifyDataSetChanged();
			AppRunner.settle(300);
		}
		LadoooContext.getInstance().setReferralShareCode(null);
		assertTrue(offers.getView().findViewById(R.id.referral_txt).isShown());
	}

	@Test
	public void headerPanelsSendInterestsAndNotify() throws Exception {
		OffersFragment offers = HomeFragmentActivity.offersFragment;
		// Shows the header panels for the current user, selects the first three interests and
		// sends them.
		offers.showHeaderView(cached());
		GridView interests = (GridView) offers.getView().findViewById(R.id.offerUserPrefList);
		for (int i = 0; i < 3; i++)
			interests.performItemClick(interests.getAdapter().getView(i, null, interests), i, i);
		offers.getView().findViewById(R.id.offerUserPrefBtn).performClick();
		AppRunner.settle(500);
		// After sending, the hidden param type reads notify. The notify button then clears it to
		// null.
		assertEquals("notify", cached().getHiddenParamsValue("type", null));
		offers.getView().findViewById(R.id.offerCompleteNotifyBtn).performClick();
		AppRunner.settle(500);
		assertEquals(null, cached().getHiddenParamsValue("type", null));
	}

	@Test
	public void categoryPanelWithoutAnAnswerCountStillTakesInterests() {
		OffersFragment offers = HomeFragmentActivity.offersFragment;
		// Without numAnswers the interests grid must still get an adapter.
		cached().hiddenSection.remove("numAnswers");
		offers.showHeaderView(cached());
		assertNotNull(((GridView) offers.getView().findViewById(R.id.offerUserPrefList)).getAdapter());
	}

	@Test
	public void headerReplyWithoutStatusLeavesTheWallUp() throws Exception {
		OffersFragment offers = HomeFragmentActivity.offersFragment;
		offers.showHeaderView(cached());
		// An empty JSON object has no status field, and the wall must stay open with its dialog
		// dismissed.
		backendAnswers(200, "{}");
		offers.getView().findViewById(R.id.offerUserPrefBtn).performClick();
		AppRunner.settle(500);
		assertFalse(wall.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offersBackAfterAnEmptyWallHideTheEmptyPanel() {
		OffersFragment offers = HomeFragmentActivity.offersFragment;
		UserMessage user = cached();
		java.util.Map<String, AppMessage> all = user.appMap;
		// An empty map shows the empty-offers panel. Restoring the original map must hide it again
		// on the next update.
		user.appMap = new java.util.HashMap<String, AppMessage>();
		offers.updateList(user);
		assertEquals(android.view.View.VISIBLE, offers.getView().findViewById(R.id.hiddenOfferPanel).getVisibility());
		user.appMap = all;
		offers.updateList(user);
		assertEquals(android.view.View.GONE, offers.getView().findViewById(R.id.hiddenOfferPanel).getVisibility());
	}

	@Test
	public void pendingRefreshFailingWithoutMessageShowsTheError() throws Exception {
		// A 500 reply whose error has no message must still bring up an error dialog from the
		// pending tab's refresh.
		backendAnswers(500, "{\"error\":{\"data\":{}}}");
		WalletJobsTest.fragment(wall, OffersPendingFragment.class).gotoRefresh();
		AppRunner.settle(500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tabBadgesAreCountedAgainWhenTheWallComesBack() throws Exception {
		org.robolectric.android.controller.ActivityController<HomeFragmentActivity> again = Robolectric
				.buildActivity(HomeFragmentActivity.class, AppRunner.intentFor("ladooo://offer")).setup();
		AppRunner.settle(800);
		// With an empty status map every offer is unseen, so after resume the first tab's badge
		// must be above 0.
		LadoooContext.getInstance().setOfferStatus(new java.util.HashMap<String, Integer>()); // no offer seen yet
		again.pause().resume();
		ViewPager pager = (ViewPager) again.get().findViewById(R.id.pagerOffers);
		assertTrue(((com.welvivan.ladooo.adapter.ViewPagerAdapter) pager.getAdapter()).getBadges(0) > 0);
	}

	@Test
	public void unhideEntryFetchesHiddenOffersWhenTheWallLabelIsConfigured() throws Exception {
		while (shadowOf(wall).getNextStartedActivity() != null) ;
		// Installs an A/B model that gives the slide menu's wall entry its label. It is cleared in
		// finally so later tests see no model even if the click throws.
		com.mitazo.base.db.GenieDb.getInstance().setAbModel(new com.mitazo.ab.AbModel(new java.util.HashMap<String, java.util.Map<String, Object>>(
				java.util.Collections.singletonMap("slide_menu", java.util.Collections.<String, Object>singletonMap("slide_menu_offerwall", wall.getString(R.string.menu_offerwall))))));
		try {
			ListView menu = (ListView) wall.findViewById(R.id.left_drawer);
			// Entry 5 is the wall entry, the one the full menu test expects to open
			// HomeFragmentActivity.
			menu.performItemClick(menu.getChildAt(5), 5, 5);
			AppRunner.settle(600);
		} finally {
			com.mitazo.base.db.GenieDb.getInstance().setAbModel(null);
		}
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slideMenuOpensEachEntry() throws Exception {
		while (shadowOf(wall).getNextStartedActivity() != null) ;
		ListView menu = (ListView) wall.findViewById(R.id.left_drawer);
		List<String> opened = new ArrayList<String>();
		// Clicks each entry in order and records what it opened. That is the link without any
		// apiKey query, the short class name when there is no data, dialog when a dialog is
		// showing, or null.
		for (int i = 0; i < menu.getCount(); i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			AppRunner.settle(600);
			Intent next = shadowOf(wall).getNextStartedActivity();
			// Every link with the app's own scheme must resolve to an activity through the package
			// manager.
			if (next != null && next.getData() != null && "ladooo".equals(next.getData().getScheme()))
				assertNotNull(next.getData().toString(), next.resolveActivity(wall.getPackageManager()));
			opened.add(next == null ? (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? "dialog" : null)
					: next.getData() == null ? next.getComponent().getShortClassName() : next.getData().toString().replaceAll("\\?apiKey=.*", ""));
		}
		// When a server runs, the rate entry goes to the local server, so that expected value is
		// built from its port.
		assertEquals(Arrays.asList(null, "ladooo://share", "ladooo://recharge?action=topup", "ladooo://history", "ladooo://profile",
				".activity.HomeFragmentActivity", "ladooo://feedback", "ladooo://claim", "dialog", AppRunner.server == null ? null : "http://127.0.0.1:" + AppRunner.server.getAddress().getPort() + "/rate",
				"ladooo://custom?url=http://www.rewards.example/faq", "ladooo://custom?url=http://www.rewards.example/privacy"), opened);
	}

	@Test
	public void backTwiceExits() {
		// The first back press keeps the wall open and the second finishes it.
		wall.onBackPressed();
		assertTrue(!wall.isFinishing());
		wall.onBackPressed();
		assertTrue(wall.isFinishing());
	}
}
