package com.welvivan.ladooo.fragment;

import static com.welvivan.ladooo.fragment.OfferWallTest.cached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.FeaturedOfferFragmentActivity;

/** The featured offer splash the wall opens for request 20: start the offer, or skip it. */
@RunWith(RobolectricTestRunner.class)
public class OfferFeaturedTest {

	FeaturedOfferFragmentActivity splash;

	@Before
	public void openSplash() throws Exception {
		OfferWallTest.signUp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturedOfferFragmentActivity.class).putExtra("appId", "app2");
		splash = Robolectric.buildActivity(FeaturedOfferFragmentActivity.class, intent).setup().get();
		AppRunner.settle(300);
	}

	@Test
	public void startClaimsTheOfferAndOpensTheStore() throws Exception {
		assertTrue(AppRunner.visibleText(splash).contains("News Reader"));
		splash.findViewById(R.id.offer_start_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancelBtn).performClick();
		splash.findViewById(R.id.offer_start_btn).performClick();
		AppRunner.settle(800);
		assertTrue(cached().getAppMap().get("app2").getCurrentMoment().isPendingMoment());
		assertEquals("play.google.com", shadowOf(splash).getNextStartedActivity().getData().getHost());
	}

	@Test
	public void skipClosesTheSplashWithOk() {
		splash.findViewById(R.id.offer_skip).performClick();
		assertTrue(splash.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
	}
}
