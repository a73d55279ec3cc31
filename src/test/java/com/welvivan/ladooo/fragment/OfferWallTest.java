package com.welvivan.ladooo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.FeaturedOfferFragmentActivity;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.utils.PulsaFreeUtils;

/** The offer wall (ladooo://offer) against the backend stand-in, after the app's own sign-up. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	HomeFragmentActivity wall;

	/** Starts the stand-ins and signs a new user up through the launcher. */
	static void signUp() throws Exception {
		AppRunner.startStandIns();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		AppRunner.launch(AppRunner.intentFor(null));
	}

	static String balance(Activity screen) {
		return ((TextView) screen.findViewById(R.id.btn_ab_wallet)).getText().toString();
	}

	@Before
	public void openWall() throws Exception {
		signUp();
		wall = Robolectric.buildActivity(HomeFragmentActivity.class, AppRunner.intentFor("ladooo://offer")).setup().get();
		AppRunner.settle(1500);
	}

	@Test
	public void wallListsOffersWithBalanceBadgeAndFeaturedSplash() throws Exception {
		List<String> text = AppRunner.visibleText(wall);
		assertTrue(text.toString(), text.contains("News Reader") && text.contains("Quick quiz"));
		assertEquals("\u20b9 5", balance(wall));
		Intent featured = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(FeaturedOfferFragmentActivity.class.getName(), featured.getComponent().getClassName());
		assertEquals("app2", featured.getStringExtra("appId"));
		LocalBroadcastManager.getInstance(wall).sendBroadcast(new Intent("ladooo.BACKGROUND_NOTIFICATION").putExtra("count", 3));
		AppRunner.settle(100);
		assertTrue(AppRunner.visibleText(wall).contains("3"));
	}

	@Test
	public void slideMenuOpensEachEntry() throws Exception {
		shadowOf(wall).getNextStartedActivityForResult();
		ListView menu = (ListView) wall.findViewById(R.id.left_drawer);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			AppRunner.settle(300);
			Intent next = shadowOf(wall).getNextStartedActivity();
			opened.add(next == null ? null : String.valueOf(next.getData()));
		}
		System.out.println(opened);
	}

	@Test
	public void backTwiceExits() {
		wall.onBackPressed();
		assertTrue(!wall.isFinishing());
		wall.onBackPressed();
		assertTrue(wall.isFinishing());
	}
}
