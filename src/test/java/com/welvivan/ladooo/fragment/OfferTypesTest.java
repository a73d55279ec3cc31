/*
 * Takes each offer type from its page in OfferItemsPagerActivity through to its reward, against
 * the backend that OfferWallTest.signUp starts before every test. Helpers open a page the way the
 * wall does, answer the picture ad's quiz and tell whether a loader is still showing. The tests
 * click the page's buttons and build the next activity from each started intent with Robolectric.
 * Where that activity was started for a result, they pass the result back with receiveResult.
 * AppRunner.settle follows each step so replies and main-thread work finish before the assertions
 * read the cached user or the balance in the top bar.
 */
package com.welvivan.ladooo.fragment;

import static com.welvivan.ladooo.fragment.OfferWallTest.balance;
import static com.welvivan.ladooo.fragment.OfferWallTest.cached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.CustomWebViewAppLoaderActivity;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.activity.VideoFullScreenFragmentActivity;
import com.welvivan.ladooo.receiver.AppInstallerReceiver;

/** Each offer type opened from the wall and carried through to its reward against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferTypesTest {

	/**
	 * Every test starts from a freshly signed-up user, so rewards are checked as a rise over a
	 * balance read at the start of the test.
	 */
	@Before
	public void signUp() throws Exception {
		OfferWallTest.signUp();
	}

	/** The offer page as the wall opens it. */
	static ActivityController<OfferItemsPagerActivity> open(String appId, int position) throws Exception {
		// item_position is the page index the wall would pass and appId the offer to show. Each
		// test pairs an offer id with one position, for example cps1 with 7 and app1 with 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferItemsPagerActivity.class)
				.putExtra("item_position", position).putExtra("appId", appId);
		ActivityController<OfferItemsPagerActivity> page = Robolectric.buildActivity(OfferItemsPagerActivity.class, intent).setup();
		// Settling before returning lets callers read the page's views straight away.
		AppRunner.settle(800);
		return page;
	}

	@Test
	public void appInstallCompletesOnTheInstallBroadcast() throws Exception {
		ActivityController<OfferItemsPagerActivity> page = open("app1", 1);
		double before = balance(page.get());
		// On an install offer the status button starts the store listing. The test only reads that
		// intent and does not follow it.
		page.get().findViewById(R.id.offerStatusBtn).performClick();
		AppRunner.settle(800);
		Intent store = shadowOf(page.get()).getNextStartedActivity();
		assertEquals("play.google.com", store.getData().getHost());
		// The receiver is called directly with a package-added broadcast for the offer's package,
		// as the system would send it after an install.
		new AppInstallerReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		AppRunner.settle(800);
		// Paused and resumed as when the user comes back from the store. After this the offer must
		// be completed and the page must have started a new intent.
		page.pause().resume();
		AppRunner.settle(800);
		assertTrue(cached().getAppMap().get("app1").isCompleted());
		// Building an activity from the page's new intent is how the updated balance is read,
		// which must be 10 above the start.
		Intent again = shadowOf(page.get()).getNextStartedActivity();
		OfferItemsPagerActivity shown = Robolectric.buildActivity(OfferItemsPagerActivity.class, again).setup().get();
		AppRunner.settle(800);
		assertEquals(before + 10, balance(shown), 0.001);
	}

	@Test
	public void appWithQuizStaysPendingAfterInstallUntilAnswered() throws Exception {
		// The same steps as the plain install, but this offer is at page 0.
		ActivityController<OfferItemsPagerActivity> page = open("app2", 0);
		double before = balance(page.get());
		page.get().findViewById(R.id.offerStatusBtn).performClick();
		AppRunner.settle(800);
		new AppInstallerReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));
		AppRunner.settle(500);
		page.pause().resume();
		AppRunner.settle(800);
		// For this offer the install alone is not enough: it stays pending until its quiz is
		// answered.
		assertTrue(cached().getAppMap().get("app2").isPending());
		ListView answers = (ListView) page.get().findViewById(R.id.quizAnswerList);
		// performItemClick with the adapter's row view selects answer 1 as a tap would, and Next
		// or Finish then submits it.
		answers.performItemClick(answers.getAdapter().getView(1, null, answers), 1, 1);
		page.get().findViewById(R.id.quizNextOrFinishBtn).performClick();
		AppRunner.settle(800);
		assertTrue(cached().getAppMap().get("app2").isCompleted());
		// The full reward, 15 above the start, arrives only after the answer.
		assertEquals(before + 15, balance(page.get()), 0.001);
	}

	/** Opens the picture ad, starts its quiz and answers with the given choice. */
	static OfferItemsPagerActivity answerQuiz(int choice) throws Exception {
		// Each call opens a new page, so a test can call answerQuiz twice.
		OfferItemsPagerActivity page = open("quiz1", 3).get();
		page.findViewById(R.id.offerStartOfferBtn).performClick();
		AppRunner.settle(500);
		ListView answers = (ListView) page.findViewById(R.id.quizAnswerList);
		// choice serves as both row position and id. The tests pass 0 for the wrong answer and 1
		// for the right one.
		answers.performItemClick(answers.getAdapter().getView(choice, null, answers), choice, choice);
		page.findViewById(R.id.quizNextOrFinishBtn).performClick();
		AppRunner.settle(800);
		return page;
	}

	@Test
	public void quizRightAnswerCompletesAndWrongOneShowsTheError() throws Exception {
		double before = cached().balance;
		OfferItemsPagerActivity page = answerQuiz(0);
		// After the wrong answer an error dialog shows and the offer stays incomplete.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(cached().getAppMap().get("quiz1").isCompleted());
		// A second try on a new page with the right answer completes the offer and adds 3.
		page = answerQuiz(1);
		assertTrue(cached().getAppMap().get("quiz1").isCompleted());
		assertEquals(before + 3, balance(page), 0.001);
		assertTrue(AppRunner.visibleText(page).contains("More quizzes come soon"));
	}

	@Test
	public void resultPageGoesToTheNextOfferOrBackToTheWall() throws Exception {
		OfferItemsPagerActivity page = answerQuiz(1);
		// The wall button starts the home activity. The next-offer button swaps the content in
		// place, so its effect is read from the visible text.
		page.findViewById(R.id.offerWallBtn).performClick();
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.offerNextBtn).performClick();
		AppRunner.settle(800);
		List<String> next = AppRunner.visibleText(page);
		// Quick quiz must be gone, which shows the page moved on instead of adding the next offer
		// below it.
		assertTrue(next.toString(), next.contains("Share on Facebook") && !next.contains("Quick quiz"));
	}

	@Test
	public void uploadOfferShowsItsPageAndItsStartOpensTheMessageDialog() throws Exception {
		OfferItemsPagerActivity page = open("fbupload1", 5).get();
		assertTrue(AppRunner.visibleText(page).contains("Upload a photo"));
		// Posting with empty text must keep the dialog open and show the empty-text toast. Posting
		// again with text must close it.
		page.findViewById(R.id.offerStartOfferBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnpost).performClick();
		assertEquals(page.getString(R.string.twitter_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.twittext)).setText("My photo");
		dialog.findViewById(R.id.btnpost).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void videoWatchedToTheEndCompletes() throws Exception {
		OfferItemsPagerActivity page = open("video1", 2).get();
		double before = balance(page);
		page.findViewById(R.id.offerStartOfferBtn).performClick();
		AppRunner.settle(300);
		// The video plays in its own activity, started for a result. Calling its completion
		// listener simulates playing to the end, after which that activity must finish.
		Intent play = shadowOf(page).getNextStartedActivityForResult().intent;
		VideoFullScreenFragmentActivity video = Robolectric.buildActivity(VideoFullScreenFragmentActivity.class, play).setup().get();
		shadowOf((VideoView) video.findViewById(R.id.video_surface)).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		// Robolectric does not carry results between separately built activities, so the video's
		// result code and intent are handed back by hand.
		shadowOf(page).receiveResult(play, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
		AppRunner.settle(200);
		// A second press of the start button claims the reward, which must be 2 above the start.
		page.findViewById(R.id.offerStartOfferBtn).performClick();
		AppRunner.settle(800);
		assertTrue(cached().getAppMap().get("video1").isCompleted());
		assertEquals(before + 2, balance(page), 0.001);
		// the caption offers the child share's reward, the price it highlights
		assertTrue(AppRunner.visibleText(page).toString(), AppRunner.visibleText(page).contains("Share it and earn \u20b9 1 more"));
	}

	@Test
	public void cpsStepClaimsAndOpensTheShop() throws Exception {
		OfferItemsPagerActivity page = open("cps1", 7).get();
		assertTrue(AppRunner.visibleText(page).contains("Buy in the shop"));
		page.findViewById(R.id.offerStatusBtn).performClick();
		AppRunner.settle(800);
		// The claim opens the shop link and leaves the offer's current moment pending.
		assertEquals("shop.example", shadowOf(page).getNextStartedActivity().getData().getHost());
		assertTrue(cached().getAppMap().get("cps1").getCurrentMoment().isPendingMoment());
	}

	/** Whether a loader still spins over the offer page, as a dialog or in its status panel. */
	static boolean spinning(OfferItemsPagerActivity page) {
		// Counts as spinning when a view tagged with PulsaFreeLoader sits in the status panel, or
		// when the latest dialog is a showing ProgressDialog. Since && binds tighter than ||, the
		// null check guards only the panel lookup.
		android.view.View panel = page.findViewById(R.id.app_status_panel);
		return panel != null && panel.findViewWithTag(com.welvivan.ladooo.utils.PulsaFreeLoader.class) != null
				|| ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void refreshThatIsNotASuccessStillClosesTheSpinner() throws Exception {
		// A shop offer and an install offer, each with its page position, go through the same
		// failing refresh.
		for (String[] offer : new String[][] {{"cps1", "7"}, {"app1", "1"}}) {
			ActivityController<OfferItemsPagerActivity> page = open(offer[0], Integer.parseInt(offer[1]));
			page.get().findViewById(R.id.offerStatusBtn).performClick();
			AppRunner.settle(800);
			// After the claim, every backend request gets 200 with a status that is not success,
			// so the refresh on resume does not succeed.
			OfferWallTest.backendAnswers(200, "{\"status\":\"error\"}");
			page.pause().resume();
			AppRunner.settle(800);
			assertFalse(offer[0], spinning(page.get()));
			// Signing up again before the next offer replaces the error handler that
			// backendAnswers installed.
			OfferWallTest.signUp();
		}
	}

	@Test
	public void shopPageWithNoStoredResponseClosesInsteadOfCrashing() throws Exception {
		OfferItemsPagerActivity page = open("cps1", 7).get();
		// With the stored response cleared, a new shop fragment attached through commitNow must
		// finish the activity instead of throwing.
		com.welvivan.ladooo.db.LadoooContext.getInstance().setApiResponseMessage(null);
		page.getSupportFragmentManager().beginTransaction().add(OfferAdCpsFragment.newInstance(7, "cps1"), null).commitNow();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aChildOfferPageLeavesLaterPagesOnTheirOwnOffer() throws Exception {
		// The three newInstance calls only construct fragments in child mode and attach none. The
		// loop then gives each offer video1's child and opens its page, which must still show that
		// offer's own name.
		com.welvivan.model.AppMessage child = cached().getAppMap().get("video1").child;
		OfferAdCpsFragment.newInstance(0, true, "video1");
		OffersAdAppPagerItemFragment.newInstance(0, true, "video1");
		OffersAdFbPagerItemFragment.newInstance(0, true, "video1");
		for (String id : new String[] {"cps1", "app1", "fbupload1"}) {
			cached().getAppMap().get(id).child = child;
			List<String> shown = AppRunner.visibleText(open(id, 0).get());
			assertTrue(shown.toString(), shown.contains(cached().getAppMap().get(id).getName()));
		}
	}

	@Test
	public void dailyStepFailingWithoutMessageCanBeAskedAgain() throws Exception {
		// The reply is a 500 whose error has no message. hasBeenHere must fall back to false so
		// the daily step at moment 1 can be triggered again.
		OffersAdAppPagerItemFragment app = WalletJobsTest.fragment(open("app1", 1).get(), OffersAdAppPagerItemFragment.class);
		OfferWallTest.backendAnswers(500, "{\"error\":{\"data\":{}}}");
		app.onDailyMomentEnabled(app.appMessage.getMoments().get(1), 1);
		AppRunner.settle(800);
		assertFalse(app.hasBeenHere);
	}

	@Test
	public void claimAnsweredWithoutParamsOpensTheOfferItself() throws Exception {
		OfferItemsPagerActivity page = open("profile1", 10).get();
		// An empty APIResponseMessage carries no params, so the fragment must start the offer's
		// own link, whose data contains profile.
		WalletJobsTest.fragment(page, OffersAdAppPagerItemFragment.class).gotoNextStep(new com.welvivan.model.APIResponseMessage());
		assertTrue(shadowOf(page).getNextStartedActivity().getDataString().contains("profile"));
	}

	@Test
	public void facebookShareOfferGetsItsOwnPageOnceAcrossRecreation() throws Exception {
		ActivityController<OfferItemsPagerActivity> page = open("fbshare1", 4);
		// recreate() restores fragments from saved state. Exactly one fragment may sit in
		// fragment_container afterwards, and it must be the share type.
		page.recreate();
		AppRunner.settle(500);
		int shown = 0;
		for (android.support.v4.app.Fragment f : page.get().getSupportFragmentManager().getFragments())
			if (f.getId() == R.id.fragment_container) {
				assertTrue(f.getClass().getName(), f instanceof OffersAdFbPagerItemFragment);
				shown++;
			}
		assertEquals(1, shown);
	}

	@Test
	public void customOfferRunsItsPageInTheAppThenClaims() throws Exception {
		OfferItemsPagerActivity page = open("custom1", 8).get();
		page.findViewById(R.id.offerStartOfferBtn).performClick();
		// The url extra is the survey address with an apiKey query appended.
		Intent run = shadowOf(page).getNextStartedActivityForResult().intent;
		assertTrue(run.getStringExtra("url").startsWith("https://survey.example/s1?apiKey="));
		CustomWebViewAppLoaderActivity web = Robolectric.buildActivity(CustomWebViewAppLoaderActivity.class, run).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		((CustomWebViewAppLoaderActivity.JavaScriptInterface) shadowOf(view).getJavascriptInterface("AndroidFunction")).showToast("done");
		shadowOf(page).receiveResult(run, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		AppRunner.settle(800);
		assertTrue(page.findViewById(R.id.offerNextBtn).isShown());
		// the survey stays pending, in its place; Next opens the offer after it
		page.findViewById(R.id.offerNextBtn).performClick();
		AppRunner.settle(800);
		List<String> next = AppRunner.visibleText(page);
		assertTrue(next.toString(), next.contains("Invite friends") && !next.contains("Fill a survey"));
	}

	@Test
	public void nextOfferOfATypeNewToTheAppShowsTheGenericPage() throws Exception {
		OfferItemsPagerActivity page = answerQuiz(1);
		// Sets the next offer to a type no page handles. It must still show, through the generic
		// page.
		cached().getAppMap().get("fbshare1").adType = "quest";
		page.findViewById(R.id.offerNextBtn).performClick();
		AppRunner.settle(800);
		assertTrue(AppRunner.visibleText(page).contains("Share on Facebook"));
	}
}
