package com.welvivan.ladooo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import org.robolectric.shadows.ShadowSmsManager;
import com.welvivan.ladooo.orient.adapter.ContactsAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.welvivan.ladooo.fragment.ProfileFragment;
import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.lab.ConfigHolder;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.orient.activity.OnboardingOfferActivity;
import com.welvivan.ladooo.model.ContactsModel;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DialogUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ShareHelper;
import com.welvivan.ladooo.utils.TimeUtils;
import com.welvivan.ladooo.utils.Validators;
import com.welvivan.ladooo.dialogs.DialogHelper;
import com.welvivan.model.AppMessage;
import com.welvivan.model.Experiment;
import com.welvivan.model.UserMessage;

/** Profile, referral and claim, notifications inbox, feedback and language, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		// signUp returns the application once sign-up is done, so every test begins with a
		// signed-up user.
		app = AccountVerifyTest.signUp();
	}

	private static Intent started(Activity a) {
		// Removes the intent from the shadow's queue; a second call returns the next started
		// intent or null.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void profileIsSavedAndTheCallerReadsVerify() throws Exception {
		Activity p = AppRunner.launch(AppRunner.intentFor("ladooo://profile"));
		// Choosing the second option of each of the four questions fills the profile. Save sends
		// it, and the settle waits for the reply.
		for (int id : new int[] { R.id.age_details, R.id.gender_details, R.id.job_details, R.id.rel_details })
			((RadioGroup) p.findViewById(id)).getChildAt(1).performClick();
		p.findViewById(R.id.profile_save_btn).performClick();
		AppRunner.settle(1500);
		assertTrue(LadoooContext.getInstance().isProfileCompleted());
		p.findViewById(R.id.profile_complete_btn).performClick();
		// The complete button ends the screen with RESULT_OK and a verify flag of true for the
		// caller.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("verify", false));
		// the backend keeps the answers: the questionnaire comes back with them chosen
		Activity again = AppRunner.launch(AppRunner.intentFor("ladooo://profile"));
		// The checked gender button reads Female, the option chosen before.
		assertEquals("Female", ((TextView) again.findViewById(((RadioGroup) again.findViewById(R.id.gender_details))
				.getCheckedRadioButtonId())).getText().toString());
	}

	@Test
	public void ageRangesStartingElsewhereStoreTheCheckedAgesRange() throws Exception {
		Activity p = AppRunner.launch(AppRunner.intentFor("ladooo://profile"));
		// ProfileFragment sits in fragment_container. updateProfileUI is private, so it is called
		// by reflection with a map parsed from JSON.
		ProfileFragment profile = (ProfileFragment) ((FragmentActivity) p).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		RadioGroup ages = (RadioGroup) p.findViewById(R.id.age_details);
		ages.removeAllViews();
		java.lang.reflect.Method build = ProfileFragment.class.getDeclaredMethod("updateProfileUI", java.util.Map.class);
		build.setAccessible(true);
		// Two age ranges, 18-20 with id 1 and 21-40 with id 2; the other questions get no options.
		build.invoke(profile, new Gson().fromJson("{age:{options:[{id:1,minValue:18,maxValue:20},{id:2,minValue:21,maxValue:40}]},"
				+ "gender:{options:[]},occupation:{options:[]},rel_status:{options:[]}}", java.util.Map.class));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the list scrolls to its default age, which these ranges lack
		// The button with id 19, an age inside 18-20, must store that range's id, 1.
		ages.findViewById(19).performClick();
		assertEquals(1, ((java.util.Map) profile.getProfileDetails().get("age")).get("id"));
	}

	@Test
	public void referralLinkIsCopiedAndSharedThroughEachChannel() throws Exception {
		Activity s = AppRunner.launch(AppRunner.intentFor("ladooo://share"));
		// The saved response's user holds the shareUrl that each channel is expected to carry.
		UserMessage user = PulsaFreeUtils.loadAPIResponseMessage().getUserMessage();
		s.findViewById(R.id.referral_copy_txt).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(user.shareUrl, clip.getPrimaryClip().getItemAt(0).getText().toString());
		s.findViewById(R.id.id_twitter).performClick();
		// Each channel button starts its own intent, and each is removed right after its click so
		// the next check sees only the next one.
		assertTrue(started(s).getDataString().contains("twitter"));
		s.findViewById(R.id.id_hike).performClick();
		// This channel targets a single app by its package name.
		assertEquals("com.bsb.hike", started(s).getPackage());
		s.findViewById(R.id.referral_share_btn).performClick();
		// The share button's intent wraps a mail intent in EXTRA_INTENT, and that mail intent must
		// carry some text.
		Intent mail = started(s).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
		// Taking the size before the click keeps the check independent of anything posted earlier.
		int posted = ShareDialog.POSTED.size();
		s.findViewById(R.id.id_fb).performClick();
		AppRunner.settle(1500);
		assertEquals(posted + 1, ShareDialog.POSTED.size());
		assertEquals(user.shareUrl, ShareDialog.POSTED.get(posted).contentUrl.toString());
		// the wall's refer dialog of the refer offer shares its text through the other apps
		Activity wall = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		AppMessage refer = user.getAppMap().get("refer1");
		DialogHelper.getInstance().showReferOfferDialog(wall, true, refer);
		ShadowDialog.getLatestDialog().findViewById(R.id.referMailImg).performClick();
		// The refer dialog's mail button shares the refer offer's descOnComplete text.
		assertEquals(refer.descOnComplete, ((Intent) started(wall).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// an image share whose image can't be loaded closes its spinner
		PulsaFreeLoader.showSpinnerDialog(s, false);
		AppRunner.settle(100);
		Dialog spinner = ShadowDialog.getLatestDialog();
		// Nothing is served at this path, so the image load fails, and the spinner shown above
		// must be dismissed.
		ShareHelper.getInstance().shareImageViaOthers(s, System.getProperty("ladooo.backend") + "/no-such-image.png", "Hi");
		AppRunner.settle(1500);
		assertFalse(spinner.isShowing());
	}

	@Test
	public void missingReferralClaimIsSentAndAnswered() throws Exception {
		Activity c = AppRunner.launch(AppRunner.intentFor("ladooo://claim"));
		((TextView) c.findViewById(R.id.claimEditMobileNo)).setText("98765");
		// A five-digit number gets no failure answer: the failure layout stays gone.
		c.findViewById(R.id.claimBtn).performClick();
		AppRunner.settle(500);
		assertEquals(View.GONE, c.findViewById(R.id.claim_failure_layout).getVisibility());
		((TextView) c.findViewById(R.id.claimEditMobileNo)).setText("9876543210");
		((TextView) c.findViewById(R.id.claimEditSharecode)).setText(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getShareCode());
		// A ten-digit number with the user's own share code brings a failure answer whose message
		// names the number.
		c.findViewById(R.id.claimBtn).performClick();
		AppRunner.settle(1500);
		assertEquals(View.VISIBLE, c.findViewById(R.id.claim_failure_layout).getVisibility());
		assertTrue(((TextView) c.findViewById(R.id.claimMsgTxt)).getText().toString().contains("9876543210"));
	}

	private static NotificationModel notification(String kind, long at) {
		NotificationModel n = new NotificationModel();
		n.setId(kind);
		n.setHeader(kind + " news");
		n.setAlert("Short");
		n.setDialogType(kind);
		n.setUri("ladooo://share");
		n.setTimeStamp(String.valueOf(at));
		return n;
	}

	@Test
	public void inboxShowsNewestFirstWithItsOwnThumbnailsAndClearsTheBadge() throws Exception {
		long now = System.currentTimeMillis();
		List<NotificationModel> stored = new ArrayList<NotificationModel>();
		// The times are 3 hours, 5 minutes and 3 days ago, stored in that order. The inbox shows
		// referral, recharge, app, so it sorts newest first.
		stored.add(notification("recharge", now - 3 * 3600000L));
		stored.add(notification("referral", now - 5 * 60000L));
		stored.add(notification("app", now - 3 * 86400000L));
		LadoooContext.getInstance().setNotificationAlert(stored);
		LadoooContext.getInstance().setNotificationCount(3);
		Activity wall = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		while (started(wall) != null)
			; // the wall's own start-up screens
		// The logo opens the inbox, and opening it clears the badge count to 0.
		wall.findViewById(R.id.img_ab_logo).performClick();
		Activity inbox = AppRunner.launch(started(wall));
		assertEquals(NotificationActivity.class, inbox.getClass());
		assertEquals(0, LadoooContext.getInstance().getNotificationCount());
		ListView list = (ListView) inbox.findViewById(R.id.list_notify);
		List<Integer> colours = new ArrayList<Integer>();
		String[] order = { "referral", "recharge", "app" };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(order[i] + " news", ((TextView) row.findViewById(R.id.notifyTitleTxt)).getText().toString());
			// Each thumbnail's background is a GradientDrawable, and rows next to each other,
			// being of different kinds, must differ in colour.
			colours.add(((GradientDrawable) row.findViewById(R.id.notifyThumbImg).getBackground()).getColor().getDefaultColor());
		}
		// The newest row, 5 minutes old, shows its age in words.
		assertEquals("5 minutes ago", ((TextView) list.getChildAt(0).findViewById(R.id.notifyTimeTxt)).getText().toString());
		assertNotEquals(colours.get(0), colours.get(1));
		assertNotEquals(colours.get(1), colours.get(2));
		// A plain notification opens its link; once a notification's type is image, clicking it
		// shows a dialog instead.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("ladooo://share", started(inbox).getDataString());
		stored.get(2).setType("image");
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackPageLoadsWithItsEmailRateAndCloseActions() throws Exception {
		Activity f = AppRunner.launch(AppRunner.intentFor("ladooo://feedback"));
		WebView web = (WebView) f.findViewById(R.id.webView);
		// The feedback page loads from the backend with an apiKey query.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("ladooo.backend") + "/api/v2/feedback?apiKey="));
		// a link to another site opens in the browser, away from the bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page");
		// The web view keeps the feedback page, and the other site's address leaves as a started
		// intent.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("ladooo.backend")));
		assertEquals("http://other.example/page", started(f).getDataString());
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidFunction");
		// The bridge methods are found by name and run by reflection, one after another.
		for (String action : new String[] { "loadEmailSupport", "gotoRatePage", "showToast" }) {
			java.lang.reflect.Method m = bridge.getClass().getMethod(action);
			m.setAccessible(true);
			m.invoke(bridge);
		}
		// The rate intent comes off the queue before the mail one, the reverse of the order the
		// actions ran in.
		Intent rate = started(f), mail = started(f).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(rate.getDataString().startsWith(System.getProperty("ladooo.backend") + "/rate?apiKey="));
		// After the bridge actions the screen is finishing.
		assertTrue(f.isFinishing());
	}

	@Test
	public void chosenLanguageIsSentAndTheWallReloads() throws Exception {
		Activity home = AppRunner.launch(new Intent(app, HomeFragmentActivity.class));
		DialogUtils.showLocaleDialog(home);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing the second language stores in_ID locally and in the saved response, and the
		// wall starts itself again.
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
		AppRunner.settle(1500);
		assertEquals("in_ID", LadoooContext.getInstance().getLangPrefs());
		assertEquals("in_ID", PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().locale);
		assertEquals(HomeFragmentActivity.class.getName(), started(home).getComponent().getClassName());
		// the first choice, with no language stored yet
		LadoooContext.getInstance().setLangPrefs(null);
		DialogUtils.showLocaleDialog(home);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
		assertEquals("en_ID", LadoooContext.getInstance().getLangPrefs());
	}

	@Test
	public void onboardingOfferIsClaimedThenVerificationLeadsToTheWall() throws Exception {
		Intent start = new Intent(app, OnboardingOfferActivity.class);
		OnboardingOfferActivity onb = Robolectric.buildActivity(OnboardingOfferActivity.class, start).setup().get();
		AppRunner.settle(500);
		// Claiming the offer leaves the stored onboarding offer's current moment pending.
		onb.findViewById(R.id.offerItemGetItButton).performClick();
		AppRunner.settle(1500);
		assertTrue(PulsaFreeUtils.loadAPIResponseMessage().getOnBoardingOffer().getCurrentMoment().isPendingMoment());
		// the backend's config switches mobile verification on for offers
		ConfigHolder.getInstance().getConfigMessage().getExperiments().put("mobile.verify.offer", new Experiment("timeout", 120000));
		// Skip now leads to the verify screen. Returning RESULT_OK with verify true marks the
		// login verified, sends the user on to the offer or contacts link and finishes onboarding.
		onb.findViewById(R.id.skipBtn).performClick();
		Intent verify = started(onb);
		assertEquals(VerifyAuthFragmentActiivty.class.getName(), verify.getComponent().getClassName());
		shadowOf(onb).receiveResult(verify, Activity.RESULT_OK, new Intent().putExtra("verify", true));
		assertTrue(LadoooContext.getInstance().getLoginVerified());
		assertTrue(started(onb).getDataString().matches("ladooo://(offer|contacts)"));
		assertTrue(onb.isFinishing());
	}

	@Test
	public void recreatedOnboardingPagesKeepTheirOwnTitles() throws Exception {
		ActivityController<OnboardingOfferActivity> onb = Robolectric.buildActivity(OnboardingOfferActivity.class,
				new Intent(app, OnboardingOfferActivity.class)).setup();
		AppRunner.settle(500);
		// The first title in onboarding_list_items must be on screen both before and after the
		// activity is recreated. visibleText reads only the pager's current page.
		String first = app.getResources().getStringArray(R.array.onboarding_list_items)[0];
		assertTrue(AppRunner.visibleText(onb.get()).contains(first));
		onb.recreate();
		AppRunner.settle(500);
		assertTrue(AppRunner.visibleText(onb.get()).contains(first));
	}

	@Test
	public void onboardingOfferWithoutMomentsIsClaimedAndAFailedClaimShowsTheError() throws Exception {
		com.welvivan.model.APIResponseMessage saved = PulsaFreeUtils.loadAPIResponseMessage();
		// The stored onboarding offer loses its moments and is written back before the screen
		// reads it.
		saved.getOnBoardingOffer().moments.clear();
		PulsaFreeUtils.writeAPIResponseMessage(saved);
		OnboardingOfferActivity onb = Robolectric.buildActivity(OnboardingOfferActivity.class, new Intent(app, OnboardingOfferActivity.class)).setup().get();
		AppRunner.settle(500);
		// a page without a host, such as a blank one, stays in the web view
		WebView web = (WebView) onb.findViewById(R.id.webView1);
		// A blank page has no host, so the client returns false and the web view loads it itself.
		assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "about:blank"));
		AppRunner.server.stop(0);
		onb.findViewById(R.id.offerItemGetItButton).performClick();
		AppRunner.settle(1500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void onboardingRefreshFailingOnReturnShowsTheError() throws Exception {
		org.robolectric.android.controller.ActivityController<OnboardingOfferActivity> onb = Robolectric
				.buildActivity(OnboardingOfferActivity.class, new Intent(app, OnboardingOfferActivity.class)).setup();
		AppRunner.settle(500);
		onb.get().findViewById(R.id.offerItemGetItButton).performClick();
		AppRunner.settle(1500);
		AppRunner.server.stop(0); // the user comes back without the network
		// Pausing and resuming makes the screen refresh, which now fails and must show an error
		// dialog.
		onb.pause().resume();
		AppRunner.settle(1500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chosenContactsAreInvitedUnderLetterHeaders() throws Exception {
		// Two names under A and one under B, so rows 0 and 2 open a letter section and row 1 does
		// not. Rows is a provider from AccountVerifyTest, set up on the contacts authority.
		AccountVerifyTest.Rows.rows = new Object[][] { { "Ana", "9810000001", "2" }, { "Arun", "9810000002", "2" }, { "Bala", "9810000003", "2" } };
		Robolectric.setupContentProvider(AccountVerifyTest.Rows.class, ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		Activity c = AppRunner.launch(AppRunner.intentFor("ladooo://contacts"));
		ContactsAdapter contacts = (ContactsAdapter) ((RecyclerView) c.findViewById(R.id.contacts_list)).getAdapter();
		assertEquals(3, contacts.getItemCount());
		assertTrue(contacts.isHeaderSection(0) && !contacts.isHeaderSection(1) && contacts.isHeaderSection(2));
		// Select all, then invite, sends an SMS to each contact. The last one goes to the last
		// contact's number and its text holds the share URL, after which the offer link is
		// started.
		c.findViewById(R.id.contacts_select_all).performClick();
		c.findViewById(R.id.contacts_invite_btn).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("9810000003", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().contains(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().shareUrl));
		assertEquals("ladooo://offer", started(c).getDataString());
		// the reports of the sent and delivered invites come back: no receiver waits for more
		app.sendBroadcast(new Intent("sent"));
		app.sendBroadcast(new Intent("delivered"));
		AppRunner.settle(100);
		// No receivers are left for either action, so each one was unregistered after its single
		// report.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("sent")).isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("delivered")).isEmpty());
		// a second batch of multipart invites replaces the first batch's receivers (no SMS here to divide)
		ShareHelper.getInstance().sendMessages(new ArrayList<ContactsModel>(), c, "Hi");
		ShareHelper.getInstance().sendMessages(new ArrayList<ContactsModel>(), c, "Hi again");
		// One SMS_SENT receiver after two calls shows that the second batch replaced the first
		// batch's receiver rather than adding another.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("SMS_SENT")).size());
	}

	@Test
	public void phoneReadsKeepEveryContactAndCloseTheirCursors() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
		// A row with an empty name is kept as well: two rows in, two contacts out, and every
		// cursor must be closed after its read.
		RoboCursor phones = rows(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE), new Object[][] { { "", "9810000001", "2" }, { "Ana", "9810000002", "2" } });
		shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, phones);
		assertEquals(2, DataUtils.getContacts(app).size());
		assertTrue(phones.isClosed());
		// The second read goes through ContactsModel with the same columns and must also close its
		// cursor.
		phones = rows(Arrays.asList(phones.getColumnNames()), new Object[][] { { "Ana", "9810000002", "2" } });
		shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, phones);
		assertEquals(1, ContactsModel.getContacts(app).size());
		assertTrue(phones.isClosed());
		RoboCursor people = rows(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME), new Object[][] { { "1", "Ana" } });
		shadowOf(app.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, people);
		shadowOf(app.getContentResolver()).setCursor(Email.CONTENT_URI, rows(Arrays.asList(Email.DATA), new Object[][] { { "ana@example.com" } }));
		// One contact with one email row gives one email contact, and the contacts cursor is
		// closed.
		assertEquals(1, ContactsModel.getEmailContacts(app).size());
		assertTrue(people.isClosed());
		RoboCursor inbox = rows(Arrays.asList("address", "body"), new Object[][] { { "ladooo", "Your ladooo verification OTP 482913" } });
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		// The code 482913 is taken out of the inbox message's body.
		assertEquals("482913", DataUtils.fetchOtpFromInbox(app));
		assertTrue(inbox.isClosed());
		shadowOf(app.getPackageManager()).deletePackage(app.getPackageName()); // no app of the user's own left
		assertNull(DataUtils.getAppInfo(app));
	}

	/**
	 * Serves the given rows under the given column names; callers check isClosed on it afterwards.
	 */
	private static RoboCursor rows(List<String> columns, Object[][] rows) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(columns);
		cursor.setResults(rows);
		return cursor;
	}

	@Test
	public void rulesForNumbersMailsAndTimeAgo() {
		// The +91 prefix, spaces and dashes are dropped, leaving the ten digits.
		assertEquals("9812345678", Validators.formatMobileNumber("+91 98123-45678"));
		assertTrue(Validators.isValidEmail("ana@example.com"));
		assertTrue(!Validators.isValidEmail("ana@") && !Validators.isValidEmail(""));
		long now = System.currentTimeMillis();
		// getTimeAgo takes milliseconds or seconds: 20 s ago reads just now, a seconds value 3
		// hours back reads 3 hours ago, 30 hours back reads yesterday in any letter case, and a
		// time in the future gives null.
		assertEquals("just now", TimeUtils.getTimeAgo(now - 20000L, app));
		assertEquals("3 hours ago", TimeUtils.getTimeAgo((now - 3 * 3600000L) / 1000, app));
		assertEquals("yesterday", TimeUtils.getTimeAgo(now - 30 * 3600000L, app).toLowerCase());
		assertNull(TimeUtils.getTimeAgo(now + 3600000L, app));
	}
}
