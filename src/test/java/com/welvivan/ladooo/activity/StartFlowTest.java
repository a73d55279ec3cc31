/*
 * Runs MainActivity as a launcher against the backend that AppRunner.startStandIns starts, and
 * checks which screen it goes to next. freshInstall resets memory and saved state before each
 * test, start runs the launcher and returns its next intent, and screen turns that intent into an
 * activity class name. Tests read what the app saved through PulsaFreeUtils.loadAPIResponseMessage
 * and what the backend received through the console and Parse paths read by fetch. A second start
 * in the same test sees the first start's saved state, which is how the later-start and referrer
 * cases are built.
 */
package com.welvivan.ladooo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.parse.ParseInstallation;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.orient.activity.OnboardingOfferActivity;
import com.welvivan.ladooo.orient.activity.ReferralOnBoardingActivity;
import com.welvivan.ladooo.receiver.InstallReferrerReceiver;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.APIResponseMessage;

/** The start: MainActivity from the launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

	/**
	 * Base URL returned by startStandIns; fetch appends paths to it.
	 */
	private String backend;

	@Before
	public void freshInstall() throws Exception {
		backend = AppRunner.startStandIns();
		LadoooContext.getInstance();
		LadoooContext.readFromDisk();
		// a fresh install: no Parse installation kept in memory either
		Field installation = ParseInstallation.class.getDeclaredField("current");
		// The field is static, so the value is set on a null target; if the field did not exist,
		// getDeclaredField would throw and fail setUp.
		installation.setAccessible(true);
		installation.set(null, null);
	}

	/** Runs the launcher once; returns the intent of the screen it went on to. */
	private Intent start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRunner.intentFor(null)).setup().get();
		// Waits up to 100 steps of 50 ms for the launcher to finish.
		for (int i = 0; i < 100 && !main.isFinishing(); i++)
			AppRunner.settle(50);
		// Null when nothing was started, and screen would then throw on it.
		return shadowOf(main).getNextStartedActivity();
	}

	/** What a stand-in's console view answers. */
	private String fetch(String path) throws Exception {
		// The "\A" delimiter makes next() return the whole response body as a single token.
		return new java.util.Scanner(new java.net.URL(backend + path).openStream()).useDelimiter("\\A").next();
	}

	/** The installations that the Parse stand-in holds, once the first one has arrived. */
	private JsonArray installations() throws Exception {
		JsonArray list = new JsonArray();
		// Fetches the list, then settles 50 ms, up to 100 times, stopping once at least one
		// installation is listed; after the last try an empty list is returned as it is.
		for (int i = 0; i < 100 && list.size() == 0; i++, AppRunner.settle(50))
			list = JsonParser.parseString(fetch("/parse/classes/_Installation")).getAsJsonArray();
		return list;
	}

	private static String screen(Intent intent) {
		// Resolving through the package manager gives a class name for explicit and implicit
		// intents alike.
		return intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
	}

	private void skipOnboardingOffer() {
		// Marks the onboarding offer named in the saved user message as skipped, so a later start
		// is expected to go past OnboardingOfferActivity.
		Map<String, Boolean> skipped = new HashMap<String, Boolean>();
		skipped.put(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getOnBoardingOffers(), true);
		LadoooContext.getInstance().setSkippedOffers(skipped);
	}

	@Test
	public void firstStartSignsUpAndNewUserLandsOnOnboarding() throws Exception {
		Intent next = start();
		APIResponseMessage signedUp = PulsaFreeUtils.loadAPIResponseMessage();
		// A new user has an id and an onboarding offer, and lands on OnboardingOfferActivity.
		assertNotNull(signedUp.getUserMessage().id);
		assertNotNull(signedUp.getOnBoardingOffer());
		assertEquals(OnboardingOfferActivity.class.getName(), screen(next));
	}

	@Test
	public void laterStartRefreshesKeepsTheInstallationAndShowsTheWall() throws Exception {
		start();
		APIResponseMessage first = PulsaFreeUtils.loadAPIResponseMessage();
		JsonArray saved = installations();
		// Exactly one installation, tied to the signed-up user's id and to the country code the
		// app reports.
		assertEquals(1, saved.size());
		assertEquals(first.getUserMessage().id, saved.get(0).getAsJsonObject().get("userId").getAsString());
		assertEquals(PulsaFreeUtils.getCountryCode(RuntimeEnvironment.getApplication()),
				saved.get(0).getAsJsonObject().get("countryCode").getAsString());
		skipOnboardingOffer();
		Intent next = start();
		APIResponseMessage refreshed = PulsaFreeUtils.loadAPIResponseMessage();
		// The second start loads a new response object but keeps the same user id.
		assertNotSame(first, refreshed);
		assertEquals(first.getUserMessage().id, refreshed.getUserMessage().id);
		String sent = fetch("/welvivan/console/users/" + first.getUserMessage().id);
		// The console must show exactly one refresh call for this user; the whole console text is
		// the failure message.
		assertTrue(sent, sent.contains("\"calls.refresh\":1"));
		// After 500 ms the installation list must be unchanged, still one entry with the same
		// fields.
		AppRunner.settle(500);
		assertEquals(saved, installations());
		assertEquals(HomeFragmentActivity.class.getName(), screen(next));
	}

	@Test
	public void installReferrerLeadsToReferralOnboarding() throws Exception {
		start();
		skipOnboardingOffer();
		// Delivers the install referrer broadcast by calling onReceive directly; the referrer
		// carries lduser=LD1001.
		new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=share&lduser=LD1001"));
		// The start after the referrer must lead to ReferralOnBoardingActivity.
		assertEquals(ReferralOnBoardingActivity.class.getName(), screen(start()));
	}
}
