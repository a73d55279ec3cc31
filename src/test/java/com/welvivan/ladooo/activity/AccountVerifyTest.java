/*
 * Drives mobile-number verification end to end: each test signs up a new user through
 * MainActivity, then enters a number on VerifyAuthFragmentActiivty, which makes the backend record
 * an SMS text in AppBackend.SENT_SMS. The tests hand that text back the ways a phone would, as an
 * SMS_RECEIVED broadcast built by pdu or as an inbox row served by Rows and read by SMSService, or
 * submit a code directly through sendOTP. They then check the activity result, the saved API
 * response and LadoooContext's login flag. The last test checks DataUtils.parseSmsString on its
 * own, with no screen involved.
 */
package com.welvivan.ladooo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.provider.Settings;
import android.widget.TextView;

import com.welvivan.ladooo.AppRunner;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.service.SMSService;

import stubserver.AppBackend;

/** Mobile verification against the stand-in backend, and the OTP rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AccountVerifyTest {

	/**
	 * The application left by signUp, used to build intents and send broadcasts.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so even the pure parser test goes through a full sign-up first.
		app = signUp();
	}

	/** A signed-up new user, as the launcher leaves one. */
	static Application signUp() throws Exception {
		AppRunner.startStandIns();
		Application app = RuntimeEnvironment.getApplication();
		// Sets a fixed ANDROID_ID before the context and launcher start, so any code reading it
		// gets the same value in every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60719");
		// Creates the shared context and then loads its saved state, the same two calls
		// StartFlowTest makes before each start.
		LadoooContext.getInstance();
		LadoooContext.readFromDisk();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRunner.intentFor(null)).setup().get();
		// Waits in 50 ms steps for the launcher to finish, at most 100 steps or about 5 seconds;
		// if it never finishes, the loop just ends and sign-up returns anyway.
		for (int i = 0; i < 100 && !main.isFinishing(); i++)
			AppRunner.settle(50);
		// READ_SMS is granted before any verification screen or SMSService is built.
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
		// Drains every queued started-activity intent, so a later getNextStartedActivity in a test
		// sees only what that test started.
		while (shadowOf(app).getNextStartedActivity() != null)
			; // the screen the start went on to is not under test here
		return app;
	}

	/**
	 * Builds a fresh verify screen, types the number exactly as given, spaces included, taps send
	 * and waits 1.5 s for the request to complete.
	 */
	private VerifyAuthFragmentActiivty sendNumber(String number) throws Exception {
		VerifyAuthFragmentActiivty v = Robolectric.buildActivity(VerifyAuthFragmentActiivty.class,
				new Intent(app, VerifyAuthFragmentActiivty.class)).setup().get();
		((TextView) v.findViewById(R.id.otpPhoneNumTxt)).setText(number);
		v.findViewById(R.id.otpBtn).performClick();
		AppRunner.settle(1500);
		return v;
	}

	/** A GSM SMS-DELIVER PDU from a numeric sender with a UCS-2 body. */
	static byte[] pdu(String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// UTF-16BE gives two bytes per character; for example "OTP 4829" is 8 characters and 16
		// bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The last header byte is the body length in bytes, 16 for the example above; every other
		// header byte is the same for every message.
		int[] head = { 0x00, 0x04, 0x05, 0x81, 0x21, 0x43, 0xF5, 0x00, 0x08, 0x62, 0x21, 0x81, 0x21, 0x00, 0x00, 0x00, text.length };
		for (int b : head)
			o.write(b);
		// The body follows the header directly, with nothing between them.
		o.write(text, 0, text.length);
		return o.toByteArray();
	}

	@Test
	public void smsCodeVerifiesAndTheCallerGetsTheVerifiedResult() throws Exception {
		// The number contains a space, yet the flow is still expected to verify.
		VerifyAuthFragmentActiivty v = sendNumber("98123 45678");
		// The last recorded SMS is the one just sent for this number.
		String sms = AppBackend.SENT_SMS.get(AppBackend.SENT_SMS.size() - 1);
		// A single PDU under the "pdus" extra, the form an SMS_RECEIVED broadcast carries.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu(sms) }));
		// Gives the receiver 2 s to read the code and verify it before the complete button is
		// tapped.
		AppRunner.settle(2000);
		v.findViewById(R.id.otpCompleteBtn).performClick();
		// Success is checked in three places: the result code with verify=true, the saved
		// response's mobileVerified flag and LadoooContext's login flag.
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertTrue(shadowOf(v).getResultIntent().getBooleanExtra("verify", false));
		assertTrue(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getMobileVerified());
		assertTrue(LadoooContext.getInstance().getLoginVerified());
	}

	/** A content provider of the phone (SMS inbox, address book) holding the given rows. */
	public static class Rows extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; a test sets it before
		 * registering the provider.
		 */
		static Object[][] rows;
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, selection and order, and returns every row under whatever column names
		 * the caller asked for; values match columns by position, so {"VM-LADOOO", text} queried
		 * with two columns puts the sender first.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (Object[] row : rows)
				c.addRow(row);
			return c;
		}
		/**
		 * Writes are not kept: insert returns null, and delete and update report zero rows.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void inboxPollReadsTheCodeWhenTheSmsWasMissed() throws Exception {
		VerifyAuthFragmentActiivty v = sendNumber("9812345670");
		// The latest sent SMS is placed in the inbox under sender VM-LADOOO instead of being
		// broadcast.
		Rows.rows = new Object[][] { { "VM-LADOOO", AppBackend.SENT_SMS.get(AppBackend.SENT_SMS.size() - 1) } };
		// Registers Rows under the "sms" authority, so content queries on that authority reach
		// these rows.
		Robolectric.setupContentProvider(Rows.class, "sms");
		// Starts SMSService by hand with start id 1, then waits 2 s for it to find the code.
		Robolectric.buildService(SMSService.class).create().startCommand(0, 1);
		AppRunner.settle(2000);
		assertTrue(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getMobileVerified());
		// The complete button being visible is the screen's sign that verification got through on
		// this path.
		assertEquals(View.VISIBLE, v.findViewById(R.id.otpCompleteBtn).getVisibility());
	}

	@Test
	public void wrongCodeIsRefusedAndLeavesTheLoginUnverified() throws Exception {
		VerifyAuthFragmentActiivty v = sendNumber("9812345678");
		TextView desc = (TextView) v.findViewById(R.id.otp_desc);
		// The description must show the typed number; the text is printed if it does not, and it
		// must not contain a "~".
		assertTrue(desc.getText().toString(), desc.getText().toString().contains("9812345678"));
		assertFalse(desc.getText().toString().contains("~"));
		// Submits "000000" straight to the verify call, skipping the SMS path.
		v.sendOTP("000000", "1");
		AppRunner.settle(1500);
		v.findViewById(R.id.otpCompleteBtn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(v).getResultCode());
		// The default here is true, so a missing "verify" extra also fails the assertion.
		assertFalse(shadowOf(v).getResultIntent().getBooleanExtra("verify", true));
		assertFalse(LadoooContext.getInstance().getLoginVerified());
		assertFalse(PulsaFreeUtils.loadAPIResponseMessage().getUserMessage().getMobileVerified());
	}

	@Test
	public void failedVerifyRequestClosesTheSpinner() throws Exception {
		VerifyAuthFragmentActiivty v = sendNumber("9812345671");
		// Stops the server with no delay, so the next verify request fails.
		AppRunner.server.stop(0);
		v.sendOTP("123456", "1");
		AppRunner.settle(1500);
		// Checks every dialog shown so far: none may be a progress dialog still on screen.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
	}

	@Test
	public void otpIsReadFromTheVerificationSmsOnly() {
		// The code is read only after "Your ladooo verification OTP"; a leading space is allowed,
		// a four-digit code comes back as it is, and other texts or null give null.
		assertEquals("482913", DataUtils.parseSmsString("Your ladooo verification OTP 482913"));
		assertEquals("482913", DataUtils.parseSmsString(" Your ladooo verification OTP 482913"));
		assertEquals("4829", DataUtils.parseSmsString("Your ladooo verification OTP 4829"));
		assertNull(DataUtils.parseSmsString("Your bank OTP 482913"));
		assertNull(DataUtils.parseSmsString(null));
	}
}
