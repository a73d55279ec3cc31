/*
 * Shows a screen that sends one SMS, with the number and text given to newInstance, and then moves
 * the parent DortarixBrowserFragment to the next OTP screen. newInstance stores both values in the
 * argument Bundle, and onCreate copies them into fields. The Next button disables itself and calls
 * sendSms. sendSms registers a receiver for the "SMS_SENT" broadcast and sends the message through
 * SmsManager with a PendingIntent for that action. If the send result is RESULT_OK the parent
 * shows its OTP fragment; any other result shows a toast and the manual OTP fragment. Either way
 * the receiver then unregisters itself.
 */
package in.dortarix.godel.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.util.CustomFont;
import in.dortarix.godel.util.FragmentConfig;
import in.dortarix.godel.util.DortarixLogger;

public class SendSmsFragment extends GodelFragment {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String EXTRA_PHONE_NUMBER = "phoneNumber";
    private static final String EXTRA_MESSAGE = "message";
    static final String LOG_TAG = SendSmsFragment.class.getName();
    /**
     * Root view inflated in onCreateView.
     */
    View sendSmsFragment;
    DortarixBrowserFragment browserFragment;

    /**
     * Both stay null when the fragment is created without arguments.
     */
    private String phoneNumber;
    private String message;
    Button nextButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent must be a DortarixBrowserFragment; other parents make the cast throw.
        browserFragment = (DortarixBrowserFragment) this.getParentFragment();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param phoneNumber number the SMS is sent to.
     * @param message     text of the SMS.
     * @return A new instance of fragment SendSmsFragment.
     */
    public static SendSmsFragment newInstance(String phoneNumber, String message) {
        SendSmsFragment fragment = new SendSmsFragment();
        // Capacity 2 matches the two values stored.
        Bundle args = new Bundle(2);
        args.putString(EXTRA_PHONE_NUMBER, phoneNumber);
        args.putString(EXTRA_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor; onCreate then restores the
     * fields from the saved arguments.
     */
    public SendSmsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and setupMessageText shows "SEND SMS".
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(EXTRA_PHONE_NUMBER);
            message = getArguments().getString(EXTRA_MESSAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View godelLayoutView = inflater.inflate(R.layout.send_sms_fragment, container, false);

        TextView smsFragmentHeader1 = (TextView) godelLayoutView.findViewById(R.id.initiate_otp);
        TextView smsFragmentMessageText = (TextView) godelLayoutView.findViewById(R.id.send_sms_message);

        smsFragmentHeader1.setTypeface(CustomFont.getInstance(this.getActivity()).getTypeFace());
        this.setupMessageText(smsFragmentMessageText);
        sendSmsFragment = godelLayoutView;
        nextButton = (Button) godelLayoutView.findViewById(R.id.next_button);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot send a second SMS; only the broadcast result
                // moves the parent to another screen.
                nextButton.setText("Sending Sms...");
                nextButton.setEnabled(false);
                sendSms();
            }
        });
        return godelLayoutView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        browserFragment.getDortarixSecureFooter().setFooter(view, false);
        browserFragment.getDortarixSecureFooter().setFooterStatusText(view, EventType.REACHED_SEND_SMS_STATE);
        browserFragment.setupMinimize(view);
        browserFragment.setupFling(view);
        // The parent's web view height is adjusted once this screen's view exists.
        this.browserFragment.setWebViewHeight();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Notifies the parent's web view client, when there is one, that "SendSmsFragment" is
        // ready.
        if (this.browserFragment.getWebViewClient() != null) {
            this.browserFragment.getWebViewClient().fragmentInitialized(this.getClass().getSimpleName());
        }
    }


    private void setupMessageText(TextView sendSMSTextTextView) {

        sendSMSTextTextView.setTypeface(CustomFont.getInstance(this.getActivity()).getTypeFace());

        // With no number the label reads "SEND SMS". Otherwise it is filled from the sms_text
        // entry in FragmentConfig, not from the message itself.
        if (this.phoneNumber == null) {
            sendSMSTextTextView.setText("SEND SMS");
        } else {
            FragmentConfig.setStringContentToView("sms_text", sendSMSTextTextView);
        }
    }

    final void sendSms() {

        // Request code 0 and flags 0 with the same action mean repeated sends share one matching
        // PendingIntent.
        PendingIntent sentPI = PendingIntent.getBroadcast(this.browserFragment.getAttachedActivity(), 0, new Intent("SMS_SENT"), 0);

        // Registered before the send so the result broadcast cannot arrive before there is a
        // receiver for it.
        this.browserFragment.getAttachedActivity().registerReceiver(new BroadcastReceiver() {
                                                                @Override
                                                                public void onReceive(Context arg0, Intent arg1) {
                                                                    try {
                                                                        // This is the code SmsManager attached to the sent
                                                                        // broadcast. Any value other than RESULT_OK, such as
                                                                        // a generic failure, falls through to manual OTP
                                                                        // entry.
                                                                        switch (getResultCode()) {
                                                                            case Activity.RESULT_OK:

                                                                                browserFragment.showOtpFragment();
                                                                                break;
                                                                            default:
                                                                                Toast.makeText(getAttachedActivity(), "Unable to send SMS", Toast.LENGTH_LONG).show();
                                                                                browserFragment.showManualOtpFragment();
                                                                                break;
                                                                        }
                                                                    } catch (Exception e) {
                                                                        DortarixLogger.trackAndLogException(LOG_TAG, "Failed to receive sms in sendsmsreceiver ", e);
                                                                    }
                                                                    // Runs after the switch even when it threw, so each
                                                                    // receiver handles one broadcast and then
                                                                    // unregisters.
                                                                    uregisterSelf();
                                                                }

                                                                private void uregisterSelf() {
                                                                    try {
                                                                        // unregisterReceiver throws IllegalArgumentException
                                                                        // when the receiver is no longer registered; that
                                                                        // case is logged here.
                                                                        browserFragment.getAttachedActivity().unregisterReceiver(this);
                                                                    } catch (Exception e) {
                                                                        DortarixLogger.trackAndLogException(LOG_TAG, "Exception while unregistering receiver ", e);
                                                                    }
                                                                }
                                                            }
                , new IntentFilter("SMS_SENT"));

        SmsManager smsManager = SmsManager.getDefault();
        // The log line includes both the message text and the destination number.
        DortarixLogger.d(LOG_TAG, "Sending sms " + this.message + " to " + this.phoneNumber);
        // A null service center uses the default one, and a null delivery intent means no delivery
        // report is requested.
        smsManager.sendTextMessage(this.phoneNumber, null, this.message, sentPI, null);

        // Logged as soon as the message is handed to SmsManager, before the send result is known.
        Event event = new Event()
                .setCategory(Event.Category.GODEL)
                .setAction(Event.Action.OTHER)
                .setLabel("sent_sms_otp");
        GodelTracker.getInstance().trackEvent(event);

    }

}
