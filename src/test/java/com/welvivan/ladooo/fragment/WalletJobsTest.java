/*
 * Runs the wallet jobs end to end for a user who has just signed up with a balance of 100:
 * recharge, transfer, vouchers, paid top-ups and history. Each test opens a screen from an app
 * link with open, reaches a tab through fragment, fills fields and clicks, then settles so the
 * server's replies land. Activities started for a result are built from the started intent, and
 * their results are passed back with receiveResult. Balances are checked through
 * PulsaFreeUtils.getBalance and the visible text. Several tests stop the server to check that each
 * screen shows the network error dialog.
 */
package com.welvivan.ladooo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.CreditActivity;
import com.welvivan.ladooo.activity.MainActivity;
import com.welvivan.ladooo.activity.PayTMFragmentActivity;
import com.welvivan.ladooo.activity.PaymentFragmentActivity;
import com.welvivan.ladooo.activity.RechargeResponseActivity;
import com.welvivan.ladooo.activity.TestActivity;
import com.welvivan.ladooo.activity.TopUpPlansFragmentActivity;
import com.welvivan.ladooo.activity.TopupOperatorActivity;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.recharge.RechargeModel;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.IPayment;

import in.dortarix.godel.ui.DortarixBrowserFragment;

/** The wallet jobs against the stand-in backend, for a user who just signed up (welcome bonus 100). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/**
	 * Every test starts from a user who has just signed up.
	 */
	@Before
	public void signUp() throws Exception {
		signedUp();
	}

	static void signedUp() throws Exception {
		AppRunner.startStandIns();
		// Clearing the static recharge context makes the run look like a new process, so no
		// recharge state from an earlier test carries over.
		RechargeContext.rechargeContext = null; // a fresh process
		LadoooContext.getInstance();
		LadoooContext.readFromDisk();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRunner.intentFor(null)).setup().get();
		// Settles in short rounds until the start screen finishes, at most 100 rounds, so a start
		// that never finishes cannot hang the test.
		for (int i = 0; i < 100 && !main.isFinishing(); i++)
			AppRunner.settle(50);
		// Drains what the start fired so each test's first getNextStartedActivity sees only its
		// own intents.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			; // the screens the start went on to
	}

	/** The screen a ladooo:// link opens, once its requests are answered. */
	static Activity open(String link) throws Exception {
		Intent intent = AppRunner.intentFor(link);
		// The link is resolved through the package manager to the activity declared for it, and
		// that class is then built by name.
		String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
		Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		AppRunner.settle(1500);
		return a;
	}

	/**
	 * Returns the first fragment of the given type in the host's support fragment manager, or null
	 * when there is none.
	 */
	static <T extends Fragment> T fragment(Activity host, Class<T> type) {
		for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	/** The recharge tab, with the number typed and looked up. */
	static RechargeFragment rechargeTo(Activity wallet, String number) throws Exception {
		RechargeFragment recharge = fragment(wallet, RechargeFragment.class);
		((EditText) recharge.getView().findViewById(R.id.topupPhoneNumTxt)).setText(number);
		// Typing the number starts its operator lookup, and the settle lets the reply fill the
		// operator field.
		AppRunner.settle(1500);
		return recharge;
	}

	/**
	 * Collects the text of every TextView under a view, each followed by a bar, so dialog contents
	 * can be searched with contains. Other leaf views add nothing.
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void rechargeLooksUpTheNumberTakesAPlanAndDeductsTheBalance() throws Exception {
		Activity wallet = open("ladooo://recharge?action=topup");
		RechargeFragment recharge = rechargeTo(wallet, "9810012345");
		// The operator the lookup returned for this number.
		assertEquals("Vodafone", ((TextView) recharge.getView().findViewById(R.id.topupMobileOperator)).getText().toString());

		recharge.getView().findViewById(R.id.topupPlansTxt).performClick();
		Intent plansIntent = shadowOf(wallet).getNextStartedActivityForResult().intent;
		TopUpPlansFragmentActivity plans = Robolectric.buildActivity(TopUpPlansFragmentActivity.class, plansIntent).setup().get();
		AppRunner.settle(300);
		ListView list = (ListView) plans.findViewById(R.id.list_topup_plans);
		// Taking the first plan and passing its result back must fill the amount with 20.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(wallet).receiveResult(plansIntent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
		assertEquals("20", ((EditText) recharge.getView().findViewById(R.id.topupAmount)).getText().toString());

		recharge.getView().findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(1500);
		assertTrue(wallet.isFinishing());
		// 100 minus the 20 recharge leaves 80, which history must show next to Current balance,
		// along with the number and the amount.
		assertEquals(80.0, PulsaFreeUtils.getBalance(), 0.001);
		List<String> history = AppRunner.visibleText(open("ladooo://history"));
		// The value read is the entry right after the Current balance label.
		assertEquals("₹ 80", history.get(history.indexOf("Current balance") + 1));
		assertTrue(history.contains("9810012345") && history.contains("₹ 20"));
	}

	@Test
	public void dthRechargeTakesTheOperatorPickedByHand() throws Exception {
		Activity wallet = open("ladooo://recharge?action=topup");
		RechargeFragment recharge = fragment(wallet, RechargeFragment.class);
		((RadioGroup) recharge.getView().findViewById(R.id.recharge_type_radio_group)).check(2);
		rechargeTo(wallet, "300123456");
		recharge.getView().findViewById(R.id.topupMobileOperator).performClick();
		Intent pick = shadowOf(wallet).getNextStartedActivityForResult().intent;
		TopupOperatorActivity operators = Robolectric.buildActivity(TopupOperatorActivity.class, pick).setup().get();
		ListView list = (ListView) operators.findViewById(R.id.list_network);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(wallet).receiveResult(pick, shadowOf(operators).getResultCode(), shadowOf(operators).getResultIntent());
		// Picking the first operator by hand fills the operator field. A recharge of 60 then
		// leaves 100 minus 60, so 40.
		assertEquals("Tata Sky", ((TextView) recharge.getView().findViewById(R.id.topupMobileOperator)).getText().toString());
		((EditText) recharge.getView().findViewById(R.id.topupAmount)).setText("60");
		recharge.getView().findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(1500);
		assertTrue(wallet.isFinishing());
		assertEquals(40.0, PulsaFreeUtils.getBalance(), 0.001);
	}

	@Test
	public void historyShowsTransactionsBalanceAndTotalAndOpensTheWallet() throws Exception {
		Activity history = open("ladooo://history");
		List<String> shown = AppRunner.visibleText(history);
		// The balance and the total earned are both 100 but formatted differently.
		assertEquals("₹ 100", shown.get(shown.indexOf("Current balance") + 1));
		assertEquals("₹ 100.0", shown.get(shown.indexOf("Total earned") + 1));
		assertTrue(shown.contains("Welcome bonus"));
		history.findViewById(R.id.rechargeButton).performClick();
		// The history's recharge button starts an app link whose host is recharge.
		assertEquals("recharge", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getHost());
	}

	@Test
	public void payTMTransferIsSentAndTheOtherOptionsOpenTheRecharge() throws Exception {
		Activity host = open("ladooo://payTM");
		PayTMFragment paytm = fragment(host, PayTMFragment.class);
		((EditText) paytm.getView().findViewById(R.id.paytm_email_text)).setText("9876543210");
		((EditText) paytm.getView().findViewById(R.id.topupAmount)).setText("30");
		paytm.getView().findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(1500);
		assertEquals(70.0, PulsaFreeUtils.getBalance(), 0.001);
		// Sending 30 leaves 70. The confirmation dialog names the amount and the recipient, and
		// the screen shows the new balance.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Redeemed 30.0 to 9876543210"));
		assertTrue(AppRunner.visibleText(host).contains("₹ 70"));
		((CheckBox) paytm.getView().findViewById(R.id.paytm_send_all)).setChecked(true); // over the typed 30
		// With send-all checked the whole remaining 70 is sent instead of the typed 30, which
		// leaves 0.
		paytm.getView().findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(1500);
		assertEquals(0.0, PulsaFreeUtils.getBalance(), 0.001);

		RecyclerView options = (RecyclerView) host.findViewById(R.id.rechargeOptionsList);
		View row = options.getChildAt(1);
		// A down and an up at one point 5 pixels inside the second row form a tap for the
		// RecyclerView's touch handling.
		float x = row.getLeft() + 5, y = row.getTop() + 5;
		options.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		options.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		AppRunner.settle(500);
		// The tapped option moves to the recharge tab with redeem type 2.
		assertEquals(2, fragment(host, RechargeFragment.class).getRedeemOptions().getRedeemType().intValue());
		// the PayTM option stays in the list that the recharge screen reads
		assertNotNull(CollectionUtils.getRechargeByRedeemType(7));
	}

	@Test
	public void voucherTapRedeemsItAndShowsTheResult() throws Exception {
		LadoooContext.getInstance().setUserEmail("asha@example.com"); // picked in the e-mail chooser
		Activity wallet = open("ladooo://recharge?action=topup");
		// Tapping the first voucher redeems it. The balance shown drops to 0, and a result screen
		// starts with status success.
		ListView list = (ListView) fragment(wallet, VoucherFragment.class).getView().findViewById(R.id.list_vouchers);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRunner.settle(1500);
		assertTrue(AppRunner.visibleText(wallet).contains("₹ 0"));
		Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("success", result.getStringExtra("status"));
		assertTrue(AppRunner.visibleText(Robolectric.buildActivity(RechargeResponseActivity.class, result).setup().get())
				.contains("Recharge successful"));
	}

	@Test
	public void voucherWithADecimalAmountIsRedeemed() throws Exception {
		LadoooContext.getInstance().setUserEmail("asha@example.com");
		Activity wallet = open("ladooo://recharge?action=topup");
		ListView list = (ListView) fragment(wallet, VoucherFragment.class).getView().findViewById(R.id.list_vouchers);
		((Map) list.getAdapter().getItem(0)).put("amount", "50.5");
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRunner.settle(1500);
		assertEquals("success", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("status"));
	}

	@Test
	public void payTMFailuresShowTheNetworkError() throws Exception {
		Activity host = open("ladooo://payTM");
		View screen = fragment(host, PayTMFragment.class).getView();
		// stop(0) closes the server without waiting, so the transfer below fails and must show the
		// network error.
		AppRunner.server.stop(0);
		((EditText) screen.findViewById(R.id.paytm_email_text)).setText("9876543210");
		((EditText) screen.findViewById(R.id.topupAmount)).setText("30");
		screen.findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(1500);
		String error = host.getString(R.string.http_network_cancel_err);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error));
		ShadowDialog.getLatestDialog().dismiss();
		open("ladooo://payTM"); // the options can't be fetched either
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error));
	}

	@Test
	public void paymentScreenOutlivesFailedAndLateReplies() throws Exception {
		Activity wallet = open("ladooo://recharge?action=topup");
		RechargeFragment recharge = rechargeTo(wallet, "9810012345");
		((RadioButton) recharge.getView().findViewById(R.id.payment_paid)).setChecked(true);
		EditText amount = (EditText) recharge.getView().findViewById(R.id.topupAmount);
		amount.setText("150");
		recharge.getView().findViewById(R.id.topupRechargeBtn).performClick();
		// Both intents are kept to build credit screens from them later.
		Intent order = shadowOf(wallet).getNextStartedActivity();
		amount.setText("50");
		recharge.getView().findViewById(R.id.topupRechargeBtn).performClick();
		Intent covered = shadowOf(wallet).getNextStartedActivity();
		// the screen is left while the order is pending
		ActivityController<CreditActivity> left = Robolectric.buildActivity(CreditActivity.class, order).setup();
		((RadioButton) ((ViewGroup) left.get().findViewById(R.id.credit_type_radio_group)).getChildAt(0)).setChecked(true);
		// The credit screen is destroyed right after its request goes out, so the reply arrives
		// with no screen left.
		left.get().findViewById(R.id.topupRechargeBtn).performClick();
		left.pause().stop().destroy();
		AppRunner.settle(1500);
		// no server: an order, and a recharge the balance covers, show the network error
		AppRunner.server.stop(0);
		for (Intent sent : new Intent[] { order, covered }) {
			Activity credit = Robolectric.buildActivity(CreditActivity.class, sent).setup().get();
			// Each screen uses the balance and picks the first credit type before submitting.
			credit.findViewById(R.id.ladoooBalanceTxt).performClick();
			((RadioButton) ((ViewGroup) credit.findViewById(R.id.credit_type_radio_group)).getChildAt(0)).setChecked(true);
			credit.findViewById(R.id.topupRechargeBtn).performClick();
			AppRunner.settle(1500);
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(credit.getString(R.string.http_network_cancel_err)));
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void paidRechargeUsesTheBalanceAndShowsTheUnpaidGatewayOutcome() throws Exception {
		Activity wallet = open("ladooo://recharge?action=topup");
		RechargeFragment recharge = rechargeTo(wallet, "9810012345");
		((RadioButton) recharge.getView().findViewById(R.id.payment_paid)).setChecked(true);
		((EditText) recharge.getView().findViewById(R.id.topupAmount)).setText("150");
		recharge.getView().findViewById(R.id.topupRechargeBtn).performClick();
		Activity credit = Robolectric.buildActivity(CreditActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		credit.findViewById(R.id.ladoooBalanceTxt).performClick(); // use the balance first
		((RadioButton) ((ViewGroup) credit.findViewById(R.id.credit_type_radio_group)).getChildAt(0)).setChecked(true);
		credit.findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(1500);
		Intent toGateway = shadowOf(credit).getNextStartedActivity();
		IPayment order = (IPayment) toGateway.getSerializableExtra("payments");
		// The gateway order is for 150 minus the 100 balance, so 50.
		assertEquals(50.0, order.getAmount(), 0.001);

		TestActivity browser = Robolectric.buildActivity(TestActivity.class, toGateway).setup().get();
		AppRunner.settle(500);
		WebView page = fragment(browser, DortarixBrowserFragment.class).getWebView();
		// The browser first loads the order's payment link.
		assertEquals(order.getPaymentLink(), shadowOf(page).getLastLoadedUrl());
		// a page of another site gets nothing from the bridge
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		// While another site is loaded, the bridge call must start nothing. Back on the payment
		// link, the same call starts the payment result screen.
		page.loadUrl("https://bank.example/acs");
		AppRunner.settle(300);
		((TestActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).gotoPaymentResponse("Order", "{'id':'x','status':'success'}");
		assertNull(shadowOf(browser).getNextStartedActivity());
		page.loadUrl(order.getPaymentLink());
		AppRunner.settle(300);
		// the bank's page hands the order back to the app when it is left
		((TestActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).gotoPaymentResponse("Order "
				+ order.getTransactionId(), "{'id':'" + order.getTransactionId() + "','status':'init','serviceId':'VF','subscriberId':'9810012345','value':150.0}");
		Activity result = Robolectric.buildActivity(PaymentFragmentActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the status check's delay
		AppRunner.settle(1500);
		List<String> shown = AppRunner.visibleText(result);
		// With status init sent back, the result shows both failure messages and the balance stays
		// at 100.
		assertTrue(shown.contains("Recharge failed") && shown.contains("Payment not received"));
		assertEquals(100.0, PulsaFreeUtils.getBalance(), 0.001);
	}

	@Test
	public void walletAndPaymentStatusShowTheErrorWithoutTheServer() throws Exception {
		AppRunner.server.stop(0);
		String error = RuntimeEnvironment.getApplication().getString(R.string.http_network_cancel_err);
		open("ladooo://recharge?action=topup");
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error));
		ShadowDialog.getLatestDialog().dismiss();
		// Copied into a HashMap so it can go into the intent as a Serializable extra.
		HashMap<String, Object> txn = new HashMap<String, Object>(Map.of("id", "T1", "status", "init", "serviceId", "VF", "subscriberId", "9810012345", "value", 150.0));
		Robolectric.buildActivity(PaymentFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaymentFragmentActivity.class)
				.putExtra("msg", "Order T1").putExtra("rechargeTxn", txn)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the status check's delay
		AppRunner.settle(1500);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error));
	}

	@Test
	public void walletTabTitlesLineUpWithTheirPages() throws Exception {
		Activity wallet = open("ladooo://recharge?action=topup");
		RechargeModel model = new RechargeModel();
		// Three titles, but transfers share the recharge page, so the pager must have two pages
		// with Buy Vouchers second.
		model.setRechargeTypes(Arrays.asList("Recharge", "Transfers", "Buy Vouchers")); // transfers share the recharge page
		// displayUI is not public, so it is called by reflection with the model.
		java.lang.reflect.Method display = wallet.getClass().getDeclaredMethod("displayUI", RechargeModel.class);
		display.setAccessible(true);
		display.invoke(wallet, model);
		PagerAdapter pages = ((ViewPager) wallet.findViewById(R.id.pagerRecharge)).getAdapter();
		assertEquals(2, pages.getCount());
		assertEquals("Buy Vouchers", pages.getPageTitle(1).toString());
	}

	@Test
	public void payTMScreenRecreatedOpensVerificationOnce() throws Exception {
		// Enables the recharge verification experiment and marks the login unverified, so the
		// screen has a reason to ask for verification.
		com.welvivan.ladooo.lab.ConfigHolder.getInstance().getConfigMessage().getExperiments()
				.put("mobile.verify.recharge", new com.welvivan.model.Experiment("timeout", 120000));
		LadoooContext.getInstance().setLoginVerified(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayTMFragmentActivity.class);
		ActivityController<PayTMFragmentActivity> paytm = Robolectric.buildActivity(PayTMFragmentActivity.class, intent).setup();
		// Saving state and building a second activity from it mimics a rotation. Only the second
		// instance's started intents are counted, and exactly one must be the verification screen.
		android.os.Bundle saved = new android.os.Bundle();
		paytm.saveInstanceState(saved);
		Activity again = Robolectric.buildActivity(PayTMFragmentActivity.class, intent).setup(saved).get(); // as on rotation
		int verify = 0;
		for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(again).getNextStartedActivityForResult()) != null;)
			if (i.intent.getComponent().getClassName().endsWith(".VerifyAuthFragmentActiivty"))
				verify++;
		// The experiment is removed before the assertion, so a failed assertion does not leave it
		// for later tests.
		com.welvivan.ladooo.lab.ConfigHolder.getInstance().getConfigMessage().getExperiments().remove("mobile.verify.recharge");
		assertEquals(1, verify);
	}
}
