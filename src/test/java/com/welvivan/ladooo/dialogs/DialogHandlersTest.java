/*
 * Builds the app's dialog classes on a bare Activity and taps their buttons as their callers do.
 * setUp saves LadoooContext's country code and API response and restoreCountry puts them back
 * after each test, because the Indonesian test overwrites both on the shared singleton. Tests
 * cover closing on a button, two DialogHelper dialogs open at once, the refer dialog passing a tap
 * to its listener, and the topbar amount text.
 */
package com.welvivan.ladooo.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.events.ReferDialogEventListener;
import com.welvivan.model.APIResponseMessage;

/** The app's own dialogs, built and tapped as their callers do. */
@RunWith(RobolectricTestRunner.class)
public class DialogHandlersTest {

	/**
	 * Bare activity that hosts every dialog in a test.
	 */
	Activity activity;
	/**
	 * Country code saved before each test and put back after it.
	 */
	String countryCode;
	/**
	 * API response saved before each test and put back after it.
	 */
	APIResponseMessage response;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		countryCode = LadoooContext.getInstance().getCountryCode();
		response = LadoooContext.getInstance().getApiResponseMessage();
	}

	@After
	public void restoreCountry() {
		// Restores both values even when a test fails, since @After still runs.
		LadoooContext.getInstance().setCountryCode(countryCode);
		LadoooContext.getInstance().setApiResponseMessage(response);
	}

	@Test
	public void dialogsBuiltWithOnlyAContextCloseOnTheirButton() {
		DialogHandler plain = new DialogHandler(activity);
		plain.show();
		// Negative is tapped before positive; only the final closed state is checked.
		plain.getNegativeButton().performClick();
		plain.getPositiveButton().performClick();
		assertFalse(plain.isShowing());
		CustomDialogHandler custom = new CustomDialogHandler(activity);
		custom.show();
		custom.getPositiveButton().performClick();
		assertFalse(custom.isShowing());
		PaytmDialogHandler paytm = new PaytmDialogHandler(activity);
		paytm.show();
		paytm.getPositiveButton().performClick();
		assertFalse(paytm.isShowing());
		TopbarDialogHandler topbar = new TopbarDialogHandler(activity);
		topbar.show();
		// The topbar dialog is only tapped here, not checked as closed.
		topbar.getPositiveButton().performClick();
	}

	@Test
	public void earlierDialogStillClosesAfterALaterOneIsShown() {
		Map<String, Object> params = new HashMap<String, Object>();
		// All five flags are on, so the dialog gets a title, description, both buttons and an
		// image.
		for (String flag : Arrays.asList("showTitle", "showDesc", "showPos", "showNeg", "showImg"))
			params.put(flag, true);
		DialogHelper.getInstance().showDialog(activity, params, true);
		// The latest dialog is taken right after each show, so first and second are different
		// dialogs.
		Dialog first = ShadowDialog.getLatestDialog();
		DialogHelper.getInstance().showDialog(activity, params, true);
		Dialog second = ShadowDialog.getLatestDialog();
		// Cancelling the first must close only it, leaving the second showing.
		first.findViewById(R.id.dialogCancelBtn).performClick();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
	}

	@Test
	public void referDialogWithoutAnOfferSharesThroughItsButtons() {
		final List<String> shared = new ArrayList<String>();
		// Only the WhatsApp callback records a tap; the others do nothing.
		ReferDialogHandler refer = new ReferDialogHandler(activity, new ReferDialogEventListener() {
			public void onFacebookButtonClicked(View v) {}
			public void onTwitterButtonClicked(View v) {}
			public void onWhatsAppButtonClicked(View v) { shared.add("whatsapp"); }
			public void onOthersButtonClicked(View v) {}
		});
		refer.show();
		refer.findViewById(R.id.referWhatsappImg).performClick();
		assertEquals(Arrays.asList("whatsapp"), shared);
		// The refer dialog must close after a share tap.
		assertFalse(refer.isShowing());
	}

	@Test
	public void indonesianTopbarAmountOnOneLineIsShown() {
		// A null response and country "ID" leave the country as the only setting the topbar can
		// use.
		LadoooContext.getInstance().setApiResponseMessage(null);
		LadoooContext.getInstance().setCountryCode("ID");
		TopbarDialogHandler topbar = new TopbarDialogHandler(activity);
		// The flag is true here, the one-line case the test name refers to.
		topbar.setAmount("Rp 5000", true);
		assertEquals("Rp 5000", topbar.getAmount().getText().toString());
	}
}
