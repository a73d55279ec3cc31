/*
 * Shows a screen, inside a DortarixBrowserFragment, where the user enters an OTP by hand or has it
 * filled from the clipboard, then approves it. onAttach caches the parent and its web view client.
 * onCreateView, onViewCreated and onActivityCreated use them to build the hint, input box and
 * Approve button, set up the footer and gestures, and report that the fragment is ready. On
 * resume, when readingSmsFromInbox is set, the clipboard text goes through OtpUtil and any OTP
 * found is put into the field. Text in the field enables Approve. Approve passes the text to the
 * web view client's clickApproveOTP and locks the controls.
 */
package in.dortarix.godel.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.core.OtpSms;
import in.dortarix.godel.util.CustomFont;
import in.dortarix.godel.util.FragmentConfig;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.OtpUtil;

/**
 * Fragment for entering an OTP by hand, optionally filled from the clipboard; it must be a child
 * of a DortarixBrowserFragment, whose web view client receives the approved OTP.
 */
public class ManualOTPFragment extends GodelFragment {

    static final String LOG_TAG = ManualOTPFragment.class.getName();

    /**
     * Set in onAttach and read by every later callback, so onCreateView and the listeners depend
     * on onAttach having run first.
     */
    DortarixBrowserFragment browserFragment;
    DortarixWebViewClient webViewClient;

    Button approveButton;
    EditText otpValue;
    /**
     * Holds the OTP taken from the clipboard, but the text watcher also overwrites it on every
     * non-empty change, so it ends up holding whatever the field last held.
     */
    String otpCopiedFromClipboard;

    /**
     * Loaded in onCreateView from the otpfield_help_from_bottom and otpfield_help_to_bottom
     * resources and played on the hint as it is shown or hidden.
     */
    Animation animFromBottom, animToBottom;
    TextView otpFieldHint;
    View otpFragmentView;

    /**
     * Checked and cleared only in onResume, together with manualOtpEntry.
     */
    private boolean smsIntentLaunched = false;
    /**
     * Set true when the user taps the input box; reset to false in onResume when smsIntentLaunched
     * was set.
     */
    boolean manualOtpEntry = false;

    /**
     * onResume reads the clipboard only while this is true.
     */
    private boolean readingSmsFromInbox = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the parent is not a DortarixBrowserFragment, and
        // a null parent would throw when the web view client is read next.
        browserFragment = (DortarixBrowserFragment) this.getParentFragment();
        // Cached here so the Approve click and onActivityCreated can reach the client without
        // going back through the parent.
        webViewClient = browserFragment.getWebViewClient();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(readingSmsFromInbox) {

            // Cleared before the clipboard is read, so later resumes skip the read until the flag
            // is set again.
            readingSmsFromInbox = false;

            if (smsIntentLaunched) {
                // Logged only when an SMS intent was launched; both that flag and manualOtpEntry
                // are then reset.
                Event event = new Event()
                        .setCategory(Event.Category.GODEL)
                        .setAction(Event.Action.INFO)
                        .setLabel("manual_otp_fragment_resumed");
                GodelTracker.getInstance().trackEvent(event);
                smsIntentLaunched = false;
                this.manualOtpEntry = false;
            }

            // The clipboard may hold the text of an OTP SMS
            takeSmsFromClipboard();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void takeSmsFromClipboard() {
        // Any failure here, such as a null primary clip when the clipboard is empty, is logged and
        // swallowed, and the field is left as it was.
        try {
            String newText = getTextFromClipboard();
            DortarixLogger.d(LOG_TAG, "Text extracted from clipboard");
            setOtpFromMessageText(newText);
        } catch( Throwable e) {
            DortarixLogger.trackAndLogException(LOG_TAG, "Exception caught during regex match-insertion for OTP from clipboard. CASE: NoSMSReadPermission", e);
        }
    }

    /**
     * Records an otp_detected event whose value names where the OTP came from; the only caller
     * passes "clipboard".
     */
    private void trackOtpSource(String source) {
        Event event = new Event()
                .setCategory(Event.Category.GODEL)
                .setAction(Event.Action.INFO)
                .setLabel("otp_detected")
                .setValue(source);
        GodelTracker.getInstance().trackEvent(event);
    }

    /**
     * Handles three outcomes. Null or empty text logs no_text_detected and shows a toast. A null
     * result from the extractor only logs "OTP SMS is null". A result whose getSms() is null logs
     * no_match_found and shows a toast.
     */
    private void setOtpFromMessageText(String text) {

        Event event;
        if(text != null && text.length() > 0) {
            // The bank from the parent's payment details is passed to the extractor together with
            // the text.
            OtpSms otpSms = new OtpUtil(this.browserFragment.getAttachedActivity()).extractOtpFromText(browserFragment.getPaymentDetails().getBank(), text);
            if (otpSms != null) {
                if (otpSms.getSms() != null) {
                    this.otpCopiedFromClipboard = otpSms.getOtp();
                    DortarixLogger.d(this.getTag(), "OTP found");
                    trackOtpSource("clipboard");
                    // otpValue is null until onCreateView runs; in that case the OTP is kept only
                    // in otpCopiedFromClipboard.
                    if(otpValue != null) {
                        // setText fires the text watcher, which enables Approve and copies the
                        // value back into otpCopiedFromClipboard.
                        otpValue.setText(otpCopiedFromClipboard);
                    }
                } else {
                    DortarixLogger.d(this.getTag(), "no match for OTP found");
                    event = new Event()
                            .setCategory(Event.Category.GODEL)
                            .setAction(Event.Action.INFO)
                            .setLabel("otp_from_clipboard")
                            .setValue("no_match_found");
                    GodelTracker.getInstance().trackEvent(event);
                    Toast.makeText(browserFragment.getAttachedActivity(), "No OTP found in Clipboard text: " + text, Toast.LENGTH_LONG).show();
                }
            } else {
                DortarixLogger.i(LOG_TAG, "OTP SMS is null");
                GodelTracker.getInstance().trackInfo("OTP SMS is null");
            }
        } else {
            DortarixLogger.d(this.getTag(), "OTP could not be found from clipboard: No text detected");
            event = new Event()
                    .setCategory(Event.Category.GODEL)
                    .setAction(Event.Action.INFO)
                    .setLabel("otp_from_clipboard")
                    .setValue("no_text_detected");
            GodelTracker.getInstance().trackEvent(event);
            Toast.makeText(browserFragment.getAttachedActivity(), "No OTP found in Clipboard text: " + text, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings( "deprecation" )
    private String getTextFromClipboard() {
        String clipboardText;
        // From API 11 the content ClipboardManager is used and the text of the first clip item is
        // taken. On older devices String.valueOf turns a null clipboard into the four-character
        // string "null", which is then passed on as text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) this.getAttachedActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
            // getText() on a clip item can return null, for example for a URI-only item; the
            // resulting exception is caught in takeSmsFromClipboard.
            clipboardText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
        } else {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) this.getAttachedActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
            clipboardText = String.valueOf(clipboardManager.getText());
        }
        return clipboardText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View godelLayoutView = inflater.inflate(R.layout.manual_otp_fragment, container, false);

        // Kept so afterTextChanged can update the footer status on this view later.
        this.otpFragmentView = godelLayoutView;

        // Uses the parent's activity, which is available only after onAttach.
        animFromBottom = AnimationUtils.loadAnimation(this.browserFragment.getAttachedActivity(), R.anim.otpfield_help_from_bottom);
        animToBottom = AnimationUtils.loadAnimation(this.browserFragment.getAttachedActivity(), R.anim.otpfield_help_to_bottom);

        this.otpFieldHint = (TextView) godelLayoutView.findViewById(R.id.otp_field_help);
        // Must follow the assignment above, because it writes text and a typeface to otpFieldHint.
        setupOtpFieldHelp();

        // The input box's listeners read approveButton only when they fire, so setting up the
        // button afterwards is fine as long as no text is set in between.
        setupOtpInputBox(godelLayoutView);
        setupApproveButton(godelLayoutView);
        return godelLayoutView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        browserFragment.setupMinimize(view);
        browserFragment.setupFling(view);

        browserFragment.getDortarixSecureFooter().setFooter(view, false);
        browserFragment.getDortarixSecureFooter().setFooterStatusText(view, EventType.REACHED_MANUAL_OTP_STATE);

        // new Handler() binds to the main looper here, so the hint slides in on the UI thread 500
        // ms after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                otpFieldHint.startAnimation(animFromBottom);
                otpFieldHint.setVisibility(View.VISIBLE);
            } }, 500);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the web view client that "ManualOTPFragment", the class's simple name, is ready.
        if (this.webViewClient != null) {
            this.webViewClient.fragmentInitialized(this.getClass().getSimpleName());
        }
    }

    private void setupOtpFieldHelp() {
        FragmentConfig.setStringContentToView("manual_otp_help", this.otpFieldHint);
        this.otpFieldHint.setTypeface(CustomFont.getInstance(this.getActivity()).getTypeFace());
    }

    private void setupApproveButton(View godelLayoutView) {

        approveButton = (Button) godelLayoutView.findViewById(R.id.otp_approve_button);
        // Stays disabled until the text watcher sees at least one character.
        this.approveButton.setEnabled(false);
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DortarixLogger.d(LOG_TAG, "Approve clicked");

                // The button is enabled only while the field holds text, so a click normally sends
                // a non-empty OTP.
                String otp = otpValue.getText().toString();
                DortarixLogger.d(LOG_TAG, "Approve clicked with entered OTP");

                // The button and field are locked so the same OTP cannot be submitted twice.
                // Nothing in this method unlocks them; the text watcher turns the label back to
                // APPROVE on the next text change.
                approveButton.setText("Processing...");
                approveButton.setEnabled(false);
                otpValue.setEnabled(false);

                webViewClient.clickApproveOTP(otp);
                Event event = new Event()
                        .setCategory(Event.Category.UI)
                        .setAction(Event.Action.CLICK)
                        .setLabel("approve_otp")
                        .setValue("manual_fragment");
                GodelTracker.getInstance().trackEvent(event);

                // Hides the keyboard through the parent once the OTP has been handed off.
                browserFragment.requestKeyboardHide();
            }
        });

    }

    private void setupOtpInputBox(View godelLayoutView) {
        otpValue = (EditText) godelLayoutView
                .findViewById(R.id.otp_value);

        otpValue.setEnabled(true);
        otpValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event event = new Event()
                        .setCategory(Event.Category.GODEL)
                        .setAction(Event.Action.CLICK)
                        .setLabel("manual_otp_box");
                GodelTracker.getInstance().trackEvent(event);
                manualOtpEntry = true;
            }
        });
        otpValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text resets the label from "Processing..." to APPROVE and enables
                // the button.
                if (otpValue.getText().length() > 0) {
                    approveButton.setText("APPROVE");
                    approveButton.setEnabled(true);
                    otpCopiedFromClipboard = otpValue.getText().toString();
                } else {
                    approveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the enable rule from onTextChanged. The footer switches to RECEIVED_OTP
                // on every change, including when the field is cleared.
                if (s.length() > 0)
                    approveButton.setEnabled(true);
                else
                    approveButton.setEnabled(false);

                browserFragment.getDortarixSecureFooter().setFooterStatusText(otpFragmentView, EventType.RECEIVED_OTP);
            }
        });

        otpValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Tells the parent whether the OTP input currently has focus.
                browserFragment.setManualOTPInputSelected(hasFocus);

                // On gaining focus the hint slides in after 500 ms; on losing focus it slides out
                // and turns invisible at once.
                if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            otpFieldHint.startAnimation(animFromBottom);
                            otpFieldHint.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    otpFieldHint.startAnimation(animToBottom);
                    otpFieldHint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
