package com.welvivan.ladooo.fragment;

import static com.welvivan.ladooo.fragment.OfferWallTest.balance;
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
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.net.Uri;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.receiver.AppInstallerReceiver;

/** Each offer type opened from the wall and carried through to its reward against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferTypesTest {

	@Before
	public void signUp() throws Exception {
		OfferWallTest.signUp();
	}

	/** The offer page as the wall opens it. */
	static ActivityController<OfferItemsPagerActivity> open(String appId, int position) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferItemsPagerActivity.class)
				.putExtra("item_position", position).putExtra("appId", appId);
		ActivityController<OfferItemsPagerActivity> page = Robolectric.buildActivity(OfferItemsPagerActivity.class, intent).setup();
		AppRunner.settle(800);
		return page;
	}

	@Test
	public void appInstallCompletesOnTheInstallBroadcast() throws Exception {
		ActivityController<OfferItemsPagerActivity> page = open("app1", 1);
		double before = balance(page.get());
		System.out.println("TEXT " + AppRunner.visibleText(page.get()));
		page.get().findViewById(R.id.offerStatusBtn).performClick();
		AppRunner.settle(800);
		Intent store = shadowOf(page.get()).getNextStartedActivity();
		System.out.println("STORE " + store);
		new AppInstallerReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		AppRunner.settle(800);
		page.pause().resume();
		AppRunner.settle(800);
		assertTrue(cached().getAppMap().get("app1").isCompleted());
		Intent again = shadowOf(page.get()).getNextStartedActivity();
		System.out.println("AGAIN " + again);
		OfferItemsPagerActivity shown = Robolectric.buildActivity(OfferItemsPagerActivity.class, again).setup().get();
		AppRunner.settle(800);
		System.out.println("TEXT " + AppRunner.visibleText(shown));
		assertEquals(before + 10, balance(shown), 0.001);
	}
}
