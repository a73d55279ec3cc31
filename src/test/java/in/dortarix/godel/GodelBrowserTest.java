/*
 * Robolectric tests that host DortarixBrowserFragment in a FragmentActivity through hostBrowser,
 * then feed it outside events and check two things: which child screen it shows and what its
 * WebView loads. The events are an sms: link, SMS-sent broadcasts, page-finished callbacks, a call
 * from the bridge thread and back presses. The fragment posts its work to the main looper, so each
 * event is followed by idle() before any assertion.
 */
package in.dortarix.godel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.ManualOTPFragment;
import in.dortarix.godel.ui.SendSmsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GodelBrowserTest {

    /**
     * The fragment loads this from its "url" argument; tests compare the last loaded URL against
     * it to show that nothing else has been loaded yet.
     */
    static final String PAGE = "https://bank.example/acs";

    FragmentActivity activity;
    DortarixBrowserFragment browser;
    ShadowWebView page;

    @Before
    public void hostBrowser() {
        // setup() takes the activity to resumed, so the commitNow below creates the fragment's
        // view and WebView at once.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("url", PAGE);
        args.putString("transactionId", "txn-1");
        args.putString("cardBrand", "VISA");
        browser = new DortarixBrowserFragment();
        browser.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        // The shadow records what the WebView was last asked to load or evaluate.
        page = shadowOf(browser.getWebView());
    }

    /**
     * Runs the tasks queued on the main looper so far; screen changes and page loads posted by the
     * fragment only show after this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bank page's "sms:" link sends the SMS; once sent, the OTP typed in is approved into the page. */
    @Test
    public void smsLinkThenOtpApprovedIntoThePage() {
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(browser.getWebView(), "sms:5676791?body=OTP%20REQ%26PAY"));
        idle();
        SendSmsFragment smsScreen = (SendSmsFragment) browser.getCurrentFragment();
        // The tap sends through SmsManager, whose shadow keeps the last message's number and text.
        smsScreen.getView().findViewById(R.id.next_button).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5676791", sms.getDestinationAddress());
        assertEquals("OTP REQ&PAY", sms.getText());

        // the radio reports the SMS sent
        activity.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        // Lets the fragment act on the OK result of the broadcast sent above, which swaps the SMS
        // screen for the OTP screen.
        idle();
        ManualOTPFragment otpScreen = (ManualOTPFragment) browser.getCurrentFragment();
        EditText otp = (EditText) otpScreen.getView().findViewById(R.id.otp_value);
        Button approve = (Button) otpScreen.getView().findViewById(R.id.otp_approve_button);
        // The approve button starts disabled while the OTP field is empty.
        assertFalse(approve.isEnabled());
        assertTrue(otpScreen.getView().findViewById(R.id.card_brand).isShown());
        otp.setText("482913");
        approve.performClick();

        // Once the OTP is submitted, the button is disabled again.
        assertFalse(approve.isEnabled());
        // The OTP reaches the page as a javascript: URL that sets an element's value to the typed
        // code.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(page.getLastLoadedUrl().contains("e.value=\"482913\""));
    }

    /** The page script's call, which arrives on the bridge's own thread, runs in the page on the UI thread. */
    @Test
    public void acsFunctionFromTheBridgeThreadRunsOnTheUiThread() throws Exception {
        // Makes the call from a separate thread, as the WebView's JavaScript bridge would.
        Thread bridge = new Thread(new Runnable() {
            public void run() {
                new in.dortarix.godel.ui.uber.UberInterface(browser).callAcsFunction("GK.next()");
            }
        });
        bridge.start();
        bridge.join();
        // After join but before idle the page is unchanged, which shows the call only posted its
        // work to the UI thread.
        assertEquals(PAGE, page.getLastLoadedUrl());
        idle();
        assertEquals("javascript: GK.next()", page.getLastLoadedUrl());
    }

    @Test
    public void smsNotSentFallsBackToManualOtp() {
        // Opens the SMS screen directly, skipping the sms: link.
        browser.showSendSmsFragment("5676791", "OTP");
        idle();
        browser.getCurrentFragment().getView().findViewById(R.id.next_button).performClick();
        // A non-OK result code stands for a failed send.
        activity.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        idle();
        assertEquals("Unable to send SMS", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.getCurrentFragment() instanceof ManualOTPFragment);
    }

    /** A loaded page with an OTP box brings up the OTP screen; the next page without one closes it. */
    @Test
    public void pageOtpBoxOpensAndClosesTheOtpScreen() {
        browser.getWebViewClient().onPageFinished(browser.getWebView(), PAGE);
        // Answers the script that onPageFinished evaluated; "true" reports an OTP box on the page.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        idle();
        assertTrue(browser.getCurrentFragment() instanceof ManualOTPFragment);

        browser.getWebViewClient().onPageFinished(browser.getWebView(), PAGE + "/done");
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        idle();
        // Null means no child screen is shown over the page.
        assertNull(browser.getCurrentFragment());
    }

    @Test
    public void backCancelsOnlyOnceConfirmed() {
        // A one-element array lets the anonymous callback count calls.
        final int[] cancelled = {0};
        browser.setupDortarixBackButtonCallbackInterface(new DortarixBrowserFragment.DortarixBackButtonCallback() {
            @Override
            public void transactionCancelled() {
                cancelled[0]++;
            }
        });
        browser.dortarixBackPressedHandler(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the transaction, so the callback must not fire.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, cancelled[0]);
        browser.dortarixBackPressedHandler(true);
        // The positive button confirms, and the callback fires exactly once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, cancelled[0]);
    }
}
