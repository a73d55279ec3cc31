package com.welvivan.ladooo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import org.robolectric.shadows.ShadowSmsManager;
import com.welvivan.ladooo.orient.adapter.ContactsAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.lab.ConfigHolder;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.orient.activity.OnboardingOfferActivity;
import com.welvivan.ladooo.utils.DialogUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.TimeUtils;
import com.welvivan.ladooo.utils.Validators;
import com.welvivan.ladooo.dialogs.DialogHelper;
import com.welvivan.model.AppMessage;
import com.welvivan.model.Experiment;
import com.welvivan.model.UserMessage;

/** Jobs 3-7: profile, referral and claim, notifications inbox, feedback and language, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		app = AccountVerifyTest.signUp();
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void profileIsSavedAndTheCallerReadsVerify() throws Exception {
		Activity p = AppRunner.launch(AppRunner.intentFor("ladooo://profile"));
		for (int id : new int[] { R.id.age_details, R.id.gender_details, R.id.job_details, R.id.rel_details })
			((RadioGroup) p.findViewById(id)).getChildAt(1).performClick();
		p.findViewById(R.id.profile_save_btn).performClick();
		AppRunner.settle(1500);
		assertTrue(LadoooContext.getInstance().isProfileCompleted());
		p.findViewById(R.id.profile_complete_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("verify", false));
		// the backend keeps the answers: the questionnaire comes back with them chosen
		Activity again = AppRunner.launch(AppRunner.intentFor("ladooo://profile"));
		assertEquals("Female", ((TextView) again.findViewById(((RadioGroup) again.findViewById(R.id.gender_details))
				.getCheckedRadioButtonId())).getText().toString());
	}

	@Test
	public void referralLinkIsCopiedAndSharedThroughEachChannel() throws Exception {
		Activity s = AppRunner.launch(AppRunner.intentFor("ladooo://share"));
		UserMessage user = PulsaFreeUtils.loadAPIResponseMessage().getUserMessage();
		s.findViewById(R.id.referral_copy_txt).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(user.shareUrl, clip.getPrimaryClip().getItemAt(0).getText().toString());
		s.findViewById(R.id.id_twitter).performClick();
		assertTrue(started(s).getDataString().contains("twitter"));
		s.findViewById(R.id.id_hike).performClick();
		assertEquals("com.bsb.hike", started(s).getPackage());
		s.findViewById(R.id.referral_share_btn).performClick();
		Intent mail = started(s).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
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
		assertEquals(refer.descOnComplete, ((Intent) started(wall).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void missingReferralClaimIsSentAndAnswered() throws Exception {
		Activity c = AppRunner.launch(AppRunner.intentFor("ladooo://claim"));
		((TextView) c.findViewById(R.id.claimEditMobileNo)).setText("98765");
		c.findViewById(R.id.claimBtn).performClick();
		AppRunner.settle(500);
		assertEquals(View.GONE, c.findViewById(R.id.claim_failure_layout).getVisibility());
		((TextView) c.findViewById(R.id.claimEditMobileNo)).setText("9876543210");
		((TextView) c.findViewById(R.id.claimEditSharecode)).setText(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getShareCode());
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
		stored.add(notification("recharge", now - 3 * 3600000L));
		stored.add(notification("referral", now - 5 * 60000L));
		stored.add(notification("app", now - 3 * 86400000L));
		LadoooContext.getInstance().setNotificationAlert(stored);
		LadoooContext.getInstance().setNotificationCount(3);
		Activity wall = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		while (started(wall) != null)
			; // the wall's own start-up screens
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
			colours.add(((GradientDrawable) row.findViewById(R.id.notifyThumbImg).getBackground()).getColor().getDefaultColor());
		}
		assertEquals("5 minutes ago", ((TextView) list.getChildAt(0).findViewById(R.id.notifyTimeTxt)).getText().toString());
		assertNotEquals(colours.get(0), colours.get(1));
		assertNotEquals(colours.get(1), colours.get(2));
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
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("ladooo.backend") + "/api/v2/feedback?apiKey="));
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidFunction");
		for (String action : new String[] { "loadEmailSupport", "gotoRatePage", "showToast" }) {
			java.lang.reflect.Method m = bridge.getClass().getMethod(action);
			m.setAccessible(true);
			m.invoke(bridge);
		}
		Intent rate = started(f), mail = started(f).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(rate.getDataString().startsWith(System.getProperty("ladooo.backend") + "/rate?apiKey="));
		assertTrue(f.isFinishing());
	}

	@Test
	public void chosenLanguageIsSentAndTheWallReloads() throws Exception {
		Activity home = AppRunner.launch(new Intent(app, HomeFragmentActivity.class));
		DialogUtils.showLocaleDialog(home);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
		AppRunner.settle(1500);
		assertEquals("in_ID", LadoooContext.getInstance().getLangPrefs());
		assertEquals("in_ID", PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().locale);
		assertEquals(HomeFragmentActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void onboardingOfferIsClaimedThenVerificationLeadsToTheWall() throws Exception {
		Intent start = new Intent(app, OnboardingOfferActivity.class);
		OnboardingOfferActivity onb = Robolectric.buildActivity(OnboardingOfferActivity.class, start).setup().get();
		AppRunner.settle(500);
		onb.findViewById(R.id.offerItemGetItButton).performClick();
		AppRunner.settle(1500);
		assertTrue(PulsaFreeUtils.loadAPIResponseMessage().getOnBoardingOffer().getCurrentMoment().isPendingMoment());
		// the backend's config switches mobile verification on for offers
		ConfigHolder.getInstance().getConfigMessage().getExperiments().put("mobile.verify.offer", new Experiment("timeout", 120000));
		onb.findViewById(R.id.skipBtn).performClick();
		Intent verify = started(onb);
		assertEquals(VerifyAuthFragmentActiivty.class.getName(), verify.getComponent().getClassName());
		shadowOf(onb).receiveResult(verify, Activity.RESULT_OK, new Intent().putExtra("verify", true));
		assertTrue(LadoooContext.getInstance().getLoginVerified());
		assertTrue(started(onb).getDataString().matches("ladooo://(offer|contacts)"));
		assertTrue(onb.isFinishing());
	}

	@Test
	public void chosenContactsAreInvitedUnderLetterHeaders() throws Exception {
		AccountVerifyTest.Rows.rows = new Object[][] { { "Ana", "9810000001", "2" }, { "Arun", "9810000002", "2" }, { "Bala", "9810000003", "2" } };
		Robolectric.setupContentProvider(AccountVerifyTest.Rows.class, ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		Activity c = AppRunner.launch(AppRunner.intentFor("ladooo://contacts"));
		ContactsAdapter contacts = (ContactsAdapter) ((RecyclerView) c.findViewById(R.id.contacts_list)).getAdapter();
		assertEquals(3, contacts.getItemCount());
		assertTrue(contacts.isHeaderSection(0) && !contacts.isHeaderSection(1) && contacts.isHeaderSection(2));
		c.findViewById(R.id.contacts_select_all).performClick();
		c.findViewById(R.id.contacts_invite_btn).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("9810000003", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().contains(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().shareUrl));
		assertEquals("ladooo://offer", started(c).getDataString());
	}

	@Test
	public void rulesForNumbersMailsAndTimeAgo() {
		assertEquals("9812345678", Validators.formatMobileNumber("+91 98123-45678"));
		assertTrue(Validators.isValidEmail("ana@example.com"));
		assertTrue(!Validators.isValidEmail("ana@") && !Validators.isValidEmail(""));
		long now = System.currentTimeMillis();
		assertEquals("just now", TimeUtils.getTimeAgo(now - 20000L, app));
		assertEquals("3 hours ago", TimeUtils.getTimeAgo((now - 3 * 3600000L) / 1000, app));
		assertEquals("yesterday", TimeUtils.getTimeAgo(now - 30 * 3600000L, app).toLowerCase());
		assertNull(TimeUtils.getTimeAgo(now + 3600000L, app));
	}
}
