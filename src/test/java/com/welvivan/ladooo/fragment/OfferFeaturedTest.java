/*
 * Signs up through OfferWallTest, opens FeaturedOfferFragmentActivity for "app2", and checks what
 * its start, skip and return paths do. OfferWallTest.backendAnswers sets the backend's next reply
 * to force failures, and OfferWallTest.cached reads the saved offer list to check an offer's
 * moment and pick share offers. Share tests go through NavHelper.loadBrowser and compare
 * ShareDialog.POSTED sizes before and after. Several tests build a second activity from the splash
 * intent so they can pause, resume or recreate it.
 */
package com.welvivan.ladooo.fragment;

import static com.welvivan.ladooo.fragment.OfferWallTest.cached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.FeaturedOfferFragmentActivity;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.facebook.share.widget.ShareDialog;

/** The featured offer splash the wall opens for request 20: start the offer, or skip it. */
@RunWith(RobolectricTestRunner.class)
public class OfferFeaturedTest {

	FeaturedOfferFragmentActivity splash;

	@Before
	public void openSplash() throws Exception {
		OfferWallTest.signUp();
		// The offer shown is chosen by the "appId" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturedOfferFragmentActivity.class).putExtra("appId", "app2");
		splash = Robolectric.buildActivity(FeaturedOfferFragmentActivity.class, intent).setup().get();
		// Gives the splash 300 ms to load before any test taps it.
		AppRunner.settle(300);
	}

	@Test
	public void startClaimsTheOfferAndOpensTheStore() throws Exception {
		assertTrue(AppRunner.visibleText(splash).contains("News Reader"));
		splash.findViewById(R.id.offer_start_btn).performClick();
		// The first tap opens a dialog, which is closed with its cancel button before the second
		// tap.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancelBtn).performClick();
		splash.findViewById(R.id.offer_start_btn).performClick();
		AppRunner.settle(800);
		// After the start the offer's current moment is pending and the next screen opens a Play
		// Store URL.
		assertTrue(cached().getAppMap().get("app2").getCurrentMoment().isPendingMoment());
		assertEquals("play.google.com", shadowOf(splash).getNextStartedActivity().getData().getHost());
	}

	@Test
	public void startFailingWithoutMessageShowsTheError() throws Exception {
		// A 500 reply whose error data carries no message.
		OfferWallTest.backendAnswers(500, "{\"error\":{\"data\":{}}}");
		splash.findViewById(R.id.offer_start_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancelBtn).performClick();
		splash.findViewById(R.id.offer_start_btn).performClick();
		AppRunner.settle(800);
		// An error dialog must still be showing after the failed start.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refreshOnReturnClosesItsSpinnerAndShowsAFailure() throws Exception {
		// A second activity from the same intent, kept as a controller so the test can drive pause
		// and resume.
		ActivityController<FeaturedOfferFragmentActivity> again = Robolectric.buildActivity(FeaturedOfferFragmentActivity.class, splash.getIntent()).setup();
		FeaturedOfferFragment featured = WalletJobsTest.fragment(again.get(), FeaturedOfferFragment.class);
		OfferWallTest.backendAnswers(200, "{\"status\":\"error\"}");
		// Set before each resume, as the return case in the test name needs.
		featured.beenHere = true;
		again.pause().resume();
		AppRunner.settle(500);
		// A 200 reply with status "error" must leave the latest dialog closed, the spinner
		// included.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		OfferWallTest.backendAnswers(500, "{\"error\":{\"data\":{}}}");
		featured.beenHere = true;
		again.pause().resume();
		AppRunner.settle(500);
		// A 500 reply must leave a failure dialog showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aShareOverTheSplashIsPostedOnceThoughTheScreenTurns() throws Exception {
		ActivityController<FeaturedOfferFragmentActivity> turning = Robolectric.buildActivity(FeaturedOfferFragmentActivity.class, splash.getIntent()).setup();
		// Starts a Facebook share for the fbupload1 offer over the second activity.
		NavHelper.getInstance().loadBrowser(turning.get(), cached().getAppMap().get("fbupload1"), "https://rewards.example/share", "facebook.share");
		AppRunner.settle(500);
		int posted = ShareDialog.POSTED.size();
		// Recreating the activity must not post the share again, so the count stays the same.
		turning.recreate();
		AppRunner.settle(500);
		assertEquals(posted, ShareDialog.POSTED.size());
	}

	@Test
	public void aShareOfAnOfferWithoutAnImageIsPosted() throws Exception {
		int posted = ShareDialog.POSTED.size();
		// fbshare1 is an offer without an image, and its share must add exactly one post.
		NavHelper.getInstance().loadBrowser(splash, cached().getAppMap().get("fbshare1"), "https://rewards.example/share", "facebook.share");
		AppRunner.settle(500);
		assertEquals(posted + 1, ShareDialog.POSTED.size());
	}

	@Test
	public void skipClosesTheSplashWithOk() {
		splash.findViewById(R.id.offer_skip).performClick();
		// Skip finishes the splash with RESULT_OK.
		assertTrue(splash.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
	}
}
