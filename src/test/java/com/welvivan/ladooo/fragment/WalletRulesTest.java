package com.welvivan.ladooo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.Validators;

/** The rules the wallet jobs rest on: number formats and lookup, amount checks, failed lookups. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

	Activity wallet;

	@Before
	public void openWallet() throws Exception {
		WalletJobsTest.signedUp();
		wallet = WalletJobsTest.open("ladooo://recharge?action=topup");
	}

	private static String operator(RechargeFragment recharge) {
		TextView label = (TextView) recharge.getView().findViewById(R.id.topupMobileOperator);
		return label.getVisibility() == View.VISIBLE ? label.getText() + " " + recharge.getCircle().getCircleCode() : null;
	}

	@Test
	public void numbersAreNormalisedAndLookedUpAtTenDigits() throws Exception {
		assertEquals("9899912345", Validators.formatMobileNumber("+91 98999-12345"));
		assertEquals("9899912345", Validators.formatMobileNumber("098999 12345"));
		RechargeFragment recharge = WalletJobsTest.rechargeTo(wallet, "989991234");
		assertNull(operator(recharge));
		assertEquals("Airtel DL", operator(WalletJobsTest.rechargeTo(wallet, "9899912345")));
		assertEquals("Vodafone DL", operator(WalletJobsTest.rechargeTo(wallet, "9812345678")));
		assertEquals("Vodafone MH", operator(WalletJobsTest.rechargeTo(wallet, "9912345678")));
	}

	@Test
	public void amountsBelowTheMinimumOrAboveTheBalanceAreNotSent() throws Exception {
		RechargeFragment recharge = WalletJobsTest.rechargeTo(wallet, "9899912345");
		EditText amount = (EditText) recharge.getView().findViewById(R.id.topupAmount);
		String[][] refused = { { "5", "The minimum amount is ₹ 10" }, { "150", wallet.getString(R.string.recharge_excess) } };
		for (String[] typed : refused) {
			amount.setText(typed[0]);
			recharge.getView().findViewById(R.id.topupRechargeBtn).performClick();
			AppRunner.settle(500);
			assertEquals(typed[1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(wallet.isFinishing());
		assertEquals(100.0, PulsaFreeUtils.getBalance(), 0.001);

		Activity payTM = WalletJobsTest.open("ladooo://payTM");
		View screen = WalletJobsTest.fragment(payTM, PayTMFragment.class).getView();
		((EditText) screen.findViewById(R.id.paytm_email_text)).setText("not an account");
		((EditText) screen.findViewById(R.id.topupAmount)).setText("30");
		screen.findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(200);
		assertEquals(payTM.getString(R.string.paytm_non_valid_text), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.paytm_email_text)).setText("asha@example.com");
		((EditText) screen.findViewById(R.id.topupAmount)).setText("5");
		screen.findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(200);
		assertEquals("The minimum amount is ₹ 10", ShadowToast.getTextOfLatestToast());
		assertEquals(100.0, PulsaFreeUtils.getBalance(), 0.001);
	}

	@Test
	public void anUnknownNumberOrAnUnreachableLookupLeavesNoOperator() throws Exception {
		RechargeFragment recharge = WalletJobsTest.rechargeTo(wallet, "7012345678");
		assertNull(operator(recharge));
		AppRunner.server.stop(0);
		WalletJobsTest.rechargeTo(wallet, "9899912345");
		assertEquals(wallet.getString(R.string.network_error_txt),
				((TextView) recharge.getView().findViewById(R.id.rechargeNote)).getText().toString());
		recharge.getView().findViewById(R.id.topupRechargeBtn).performClick();
		AppRunner.settle(200);
		assertEquals(wallet.getString(R.string.recharge_invalid_info_txt), ShadowToast.getTextOfLatestToast());
	}
}
