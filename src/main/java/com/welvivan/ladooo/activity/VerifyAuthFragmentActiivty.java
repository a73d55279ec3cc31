/*
 * Runs phone-number verification with a one-time code. The user types a number, which the text
 * watcher and onClick check before mobileAuthSend is called with sendCallback. A successful send
 * switches the layout to a waiting panel and starts the countdown that startTimer built. The code
 * then arrives either from the broadcast receiver registered in onResume or from an inbox read
 * when the countdown ends, and both paths reach mobileAuthVerify only through sendOTP and
 * cbVerify. The result handlers swap texts, images and the click listener of otpCompleteBtn, and
 * that listener finally sets an activity result with a "verify" boolean extra and finishes; timer,
 * timeOut and experiment are shared by all of these callbacks.
 */
package com.welvivan.ladooo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.lab.ConfigHolder;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.DialogUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.ladooo.utils.TimeUtils;
import com.welvivan.ladooo.utils.Validators;
import com.welvivan.ladooo.views.AnimationView;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.Experiment;
import com.bumptech.glide.Glide;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click and focus listener. Three screen states (number entry, waiting for the
 * code, final outcome) are expressed only by toggling the visibility of mobileNoPanel,
 * otpVerifyPanel and otpCompleteBtn, so any new state must set all three.
 */
public class VerifyAuthFragmentActiivty extends MainFragmentActivity implements
        View.OnClickListener, View.OnFocusChangeListener {


    ScrollView scrollView;
    private CardView cardView;
    View mobileNoPanel;
    ProgressBar progressBar;
    private TextView countryPrefixTxt;
    TextView mobileNoTxt, otpTimerTxt, otpCompleteBtn;

    View otpVerifyPanel;

    AnimationView otpVerifyProgressBar;
    ImageView otpBtn;
    ImageView otpImg;
    TextView reenterNumber;
    TextView descTxt;
    TextView titleTxt, otpInfoTitle;
    /**
     * Built by startTimer during initialize but started only in the send success handler; sendOTP
     * and onDestroy cancel it. Because the success handler calls timer.start(), startTimer must
     * have run before any send can succeed.
     */
    CountDownTimer timer;

    /**
     * Config for the "mobile.verify.offer" experiment; this class reads only its "timeout" and
     * "allowOnFailure" values.
     */
    Experiment experiment;
    /**
     * Replaced on every onResume and unregistered in onDestroy, so at most one instance registered
     * by this activity is kept at a time.
     */
    private BroadcastReceiver mIntentReceiver;

    /**
     * Set true when the countdown ends without finding a code and reset to false on each
     * successful send; sendOTP uses it to drop null codes after a timeout.
     */
    boolean timeOut = false;
    /**
     * Chooses the length the watcher needs before it reveals otpBtn: 6 characters when true, 10
     * when false.
     */
    boolean manual = false;

    View otpRewardPanel;
    private TextView otpRewardAmtTxt;
    private ImageView otpRewardCurrencyTxt;

    /**
     * Only afterTextChanged does work; it reveals the send button once the typed text is long
     * enough, but it never hides it again if the text gets shorter.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace is stripped before measuring, so "98765 43210" becomes "9876543210",
            // which has length 10 and passes the non-manual threshold.
            String text = mobileNoTxt.getText().toString().replaceAll("\\s+", "");
            if ((text.length() >= 10 && !manual) || text.length() >= 6 && manual) {
                otpBtn.setVisibility(View.VISIBLE);
                String url = Genie.getInstance().getStringValue("otp_screen", "otp_btn_img",
                        String.format("drawable://%s", R.drawable.ic_otp_selected));
                Glide.with(VerifyAuthFragmentActiivty.this)
                        .load(url)
                        .placeholder(R.drawable.ic_otp_selected)
                        .into(otpBtn)
                ;
            }
        }
    };

    /**
     * Binds every view before initialize runs, because initialize writes into them. otpBtn starts
     * hidden until the watcher or a tap on the number panel shows it. otpCompleteBtn starts with
     * this activity as its listener, but later states replace it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_user);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        cardView = (CardView) findViewById(R.id.cardView);
        cardView.setCardElevation(0);
        otpRewardPanel = findViewById(R.id.otp_reward_panel);
        otpRewardCurrencyTxt = (ImageView) findViewById(R.id.reward_currency_txt);
        otpRewardAmtTxt = (TextView) findViewById(R.id.rewardAmt);
        titleTxt = (TextView) findViewById(R.id.otp_title);
        descTxt = (TextView) findViewById(R.id.otp_desc);
        otpImg = (ImageView) findViewById(R.id.otp_start_img);
        otpInfoTitle = (TextView) findViewById(R.id.otp_info_title);
        mobileNoPanel = findViewById(R.id.mobile_panel);
        mobileNoPanel.setOnClickListener(this);
        countryPrefixTxt = (TextView) findViewById(R.id.otpCountryPrefix);
        mobileNoTxt = (TextView) findViewById(R.id.otpPhoneNumTxt);
        mobileNoTxt.setOnFocusChangeListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        otpBtn = (ImageView) findViewById(R.id.otpBtn);
        otpBtn.setVisibility(View.GONE);
        otpBtn.setOnClickListener(this);
        otpVerifyPanel = findViewById(R.id.otp_verify_panel);
        otpVerifyProgressBar = (AnimationView) findViewById(R.id.otp_progress);
        otpTimerTxt = (TextView) findViewById(R.id.otp_timer_txt);
        otpCompleteBtn = (TextView) findViewById(R.id.otpCompleteBtn);
        otpCompleteBtn.setOnClickListener(this);
        reenterNumber = (TextView) findViewById(R.id.otp_reenter_no);
        reenterNumber.setOnClickListener(this);
        initialize();
    }


    /**
     * Sets the texts for either the reward or the no-reward case, then attaches the watcher, loads
     * the experiment and builds the timer. The whole body sits in one try block, so an exception
     * part-way skips every later step, for example leaving the watcher unattached and timer null.
     */
    private void initialize() {
        try {
            // The email chooser is only shown; the setup below continues without waiting for a
            // choice.
            if (PulsaFreeUtils.getEmail() == null) {
                DialogUtils.showEmailChooserDialog(this);
            }
            StatsWrapper.logEvent(this, "verify.display", new HashMap<String, String>());
            // A reward layout is used only when the launching intent carries a non-null
            // serializable "appMessage"; a missing extra and a null value both fall back to
            // handleNoRewardCases.
            if (getIntent().hasExtra("appMessage")) {
                AppMessage purchaseItem = (AppMessage) getIntent().getExtras().getSerializable("appMessage");
                if (purchaseItem != null) {
                    Glide.with(this).load(PulsaFreeUtils.getCurrencyImgUrl(this, "currency_icon")).into(otpRewardCurrencyTxt);
                    // Formats the item's top-up value with the configured number of currency
                    // decimals; the same string goes into the amount view and into the description
                    // below.
                    String value = TextUtils.formatValue(purchaseItem.getTopupValue(), PulsaFreeUtils.getCurrencyDecimal());
                    otpRewardAmtTxt.setText(value);
                    String title = Genie.getInstance().getStringValue("otp_screen", "title_txt", getString(R.string.otp_title_txt));
                    titleTxt.setText(title);
                    String desc = Genie.getInstance().getStringValue("otp_screen", "otp_desc_txt", getString(R.string.otp_desc_txt));
                    // The template carries two "~" placeholders filled in order: the first gets
                    // the currency symbol and value, the second the item name. With "Get ~ for ~",
                    // symbol "Rp", value "10" and name "Pulsa", the result is "Get Rp 10 for
                    // Pulsa".
                    desc = desc.replaceFirst("~", String.format("%s %s", PulsaFreeUtils.getCurrencySymbol(this), value)).replaceFirst("~", purchaseItem.getName());
                    descTxt.setText(desc);
                    String info = Genie.getInstance().getStringValue("otp_screen", "otp_info_txt", getString(R.string.otp_info_title_txt));
                    otpInfoTitle.setText(info);
                } else {
                    handleNoRewardCases();
                }
            } else {
                handleNoRewardCases();
            }
            // Runs on every launch, whichever of the two branches above was taken.
            DeviceUtils.enableReceiver(this);
            countryPrefixTxt.setText(PulsaFreeUtils.getCountryPrefix(this));
            String url = Genie.getInstance().getStringValue("otp_screen", "otp_img",
                    String.format("drawable://%s", R.drawable.ic_otp));
            Glide.with(this)
                    .load(url)
                    .placeholder(R.drawable.ic_otp)
                    .into(otpImg)
            ;
            mobileNoTxt.addTextChangedListener(watcher);
            // The fallback Experiment applies when the config has no entry for this key; its
            // timeout is 120000 ms and its allowOnFailure is false.
            experiment = ConfigHolder.getInstance().getConfigMessage().getExperiment
                    ("mobile.verify.offer", new Experiment("timeout", 120000,
                            "allowOnFailure", false, "allowManual", "false", "allowCountrySwap", "true"));
            // Only builds the countdown; it does not start it.
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the reward panel to the no-reward background and fills title, description and info
     * text from the "otp_screen" section, each with a bundled string as the default argument.
     */
    private void handleNoRewardCases() {
        otpRewardPanel.setBackgroundResource(R.drawable.ic_otp_no_reward);
        String section = "otp_screen";
        titleTxt.setText(Genie.getInstance().getStringValue(section, "otp_no_reward_title_txt", getString(R.string.otp_no_reward_title_txt)));
        descTxt.setText(Genie.getInstance().getStringValue(section, "otp_no_reward_title_txt", getString(R.string.otp_no_reward_desc_txt)));
        otpInfoTitle.setText(Genie.getInstance().getStringValue(section, "otp_no_reward_info_title_txt", getString(R.string.otp_no_reward_info_title_txt)));
    }

    /**
     * Builds a CountDownTimer of experiment "timeout" milliseconds that ticks every second. The
     * value is read through toString and Double so that both integer and decimal config values
     * work: "120000.0" gives 120000 ms.
     */
    private void startTimer() {
        int milis = Double.valueOf(experiment.getValue("timeout",
                120000).toString()).intValue();
        timer = new CountDownTimer(milis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 119999 ms remaining shows as 119 seconds.
                int seconds = (int) (millisUntilFinished / 1000);
                otpTimerTxt.setText(TimeUtils.getDurationString(seconds));
            }

            @Override
            public void onFinish() {
                // Before declaring a timeout, the inbox is read once more; a code found there is
                // submitted as non-manual ("0"), as the broadcast receiver does.
                String code = DataUtils.fetchOtpFromInbox(VerifyAuthFragmentActiivty.this);
                if (code != null) {
                    sendOTP(code, "0");
                } else {
                    // No code was found. The flag is set so that later null codes are ignored, the
                    // verified state is cleared, and the screen switches to the failure layout.
                    timeOut = true;
                    PulsaFreeUtils.startSMSService(VerifyAuthFragmentActiivty.this, false);
                    LadoooContext.getInstance().setLoginVerified(false);
                    String section = "otp_screen";
                    otpInfoTitle.setText(Genie.getInstance()
                            .getStringValue(section, "otp_fail_title", getString(R.string.otp_fail_title)));
                    titleTxt.setTextColor(Color.parseColor("#80000000"));
                    descTxt.setTextColor(Color.parseColor("#80696a77"));

                    otpCompleteBtn.setText(Genie.getInstance().getStringValue(section,
                            "otp_failure_btn", getString(R.string.otp_fail_btn)));
                    String url = Genie.getInstance().getStringValue(section, "otp_failure_img",
                            String.format("drawable://%s", R.drawable.ic_otp_error));
                    Glide.with(VerifyAuthFragmentActiivty.this)
                            .load(url)
                            .placeholder(R.drawable.ic_otp_error)
                            .into(otpImg)
                    ;
                    // The casts require otpCompleteBtn and otpImg to sit directly inside a
                    // LinearLayout; changing the layout's parent type makes these casts throw
                    // ClassCastException.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otpCompleteBtn
                            .getLayoutParams();
                    params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_xlarge),
                            0, (int) getResources().getDimension(R.dimen.padding_xlarge_small));
                    otpCompleteBtn.setLayoutParams(params);

                    params = (LinearLayout.LayoutParams) otpImg.getLayoutParams();
                    params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_large),
                            0, (int) getResources().getDimension(R.dimen.margin_large));
                    otpImg.setLayoutParams(params);
                    mobileNoPanel.setVisibility(View.GONE);
                    otpVerifyPanel.setVisibility(View.GONE);
                    otpCompleteBtn.setVisibility(View.VISIBLE);
                    // Replaces this activity as the listener, so after a timeout the button no
                    // longer re-sends the number but closes the screen with "verify" false.
                    otpCompleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LadoooContext.getInstance().setLoginVerified(false);
                            Intent i = new Intent();
                            i.putExtra("verify", false);
                            // RESULT_OK is chosen only when the experiment value equals the string
                            // "true"; the Boolean false default never matches, so by default the
                            // result is RESULT_CANCELED.
                            boolean allowOnFailure = experiment.getValue("allowOnFailure", false).equals("true");
                            if (allowOnFailure) {
                                setResult(Activity.RESULT_OK, i);
                            } else {
                                setResult(Activity.RESULT_CANCELED, i);
                            }
                            finish();
                        }
                    });
                }
            }
        };
    }

    /**
     * When the number field gains focus, the scroll view is scrolled down 100 ms later, on the UI
     * thread, so the field near the bottom comes into view; ScrollView keeps scrollTo within its
     * content range.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollView.getBottom());
                }
            }, 100);
        }
    }

    /**
     * Handles the reply to mobileAuthSend. The status string picks one of three layouts: "success"
     * goes to waiting for the code, "duplicate" (matched without regard to case) goes to an error
     * with a re-enter link, and any other status goes to an error whose button opens the feedback
     * screen.
     */
    CancelableCallback<APIResponseMessage> sendCallback = new CancelableCallback<APIResponseMessage>(
            new Callback<APIResponseMessage>() {

                @Override
                public void success(APIResponseMessage msg,
                                    Response response) {
                    PulsaFreeLoader.dismissSpinnerDialog();
                    try {
                        progressBar.setVisibility(View.GONE);
                        // An exception anywhere in these branches, including a null status, is
                        // caught below and logged, which leaves the layout partly updated.
                        if (msg.status.equals("success")) {
                            HashMap<String, String> cmd = new HashMap<String, String>();
                            StatsWrapper.logEvent(VerifyAuthFragmentActiivty.this, "verify.sms.wait", cmd);
                            PulsaFreeUtils.writeAPIResponseMessage(msg);
                            progressBar.setVisibility(View.GONE);
                            String info = Genie.getInstance().getStringValue("otp_screen", "verify_title",
                                    getString(R.string.otp_verify_title_txt));
                            titleTxt.setText(info);
                            info = Genie.getInstance().getStringValue("otp_screen", "verify_desc", getString(R.string.otp_verify_desc_txt));
                            // The verify description also has two "~" placeholders: the prefixed
                            // number, then the timeout in whole minutes. A 120000 ms timeout
                            // yields "2", while 90000 ms truncates to "1".
                            info = info.replaceFirst("~", String.format("%s %s",
                                    PulsaFreeUtils.getCountryPrefix(VerifyAuthFragmentActiivty.this),
                                    mobileNoTxt.getText().toString())).replaceFirst("~",
                                    String.format("%d", TimeUnit.MILLISECONDS.toMinutes(Double.valueOf(experiment.getValue("timeout", 120000).toString()).intValue())));
                            descTxt.setText(info);
                            info = Genie.getInstance().getStringValue("otp_screen", "verify_info_title",
                                    getString(R.string.verify_info_title));
                            otpInfoTitle.setText(info);
                            titleTxt.setTextColor(Color.parseColor("#80000000"));
                            descTxt.setTextColor(Color.parseColor("#80696a77"));
                            reenterNumber.setVisibility(View.GONE);
                            otpCompleteBtn.setVisibility(View.GONE);
                            mobileNoPanel.setVisibility(View.GONE);
                            otpVerifyPanel.setVisibility(View.VISIBLE);
                            otpInfoTitle.setVisibility(View.VISIBLE);
                            otpImg.setVisibility(View.VISIBLE);
                            otpImg.setImageResource(R.drawable.ic_otp);
                            // Plays the animated resource in the waiting panel while the countdown
                            // runs.
                            otpVerifyProgressBar.setMovieResource(R.drawable.emoji);
                            // Cleared before the restart so that sendOTP accepts codes again after
                            // an earlier timeout.
                            timeOut = false;
                            timer.start();
                        } else if (msg.status.equalsIgnoreCase("duplicate")) {
                            titleTxt.setText(Genie.getInstance().getStringValue("otp_error", "otp_duplicate_title", getString(R.string.otp_duplicate_title)));
                            descTxt.setText(msg.getMessage());
                            otpRewardPanel.setBackgroundResource(R.drawable.ic_otp_duplicate);
                            otpInfoTitle.setVisibility(View.GONE);
                            otpImg.setVisibility(View.GONE);
                            otpCompleteBtn.setVisibility(View.VISIBLE);
                            otpCompleteBtn.setText(Genie.getInstance().getStringValue("otp_error", "otp_duplicate_btn", getString(R.string.otp_duplicate_btn)));
                            reenterNumber.setVisibility(View.VISIBLE);
                            SpannableString content = new SpannableString(Genie.getInstance().getStringValue("otp_error", "otp_reenter_btn", getString(R.string.otp_reenter_btn)));
                            // The underline span covers the whole text, from 0 to its length.
                            content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            reenterNumber.setText(content);
                            mobileNoPanel.setVisibility(View.GONE);
                            otpVerifyPanel.setVisibility(View.GONE);
                        } else {
                            // Any status other than "success" or "duplicate" lands here, and only
                            // this branch logs the wait error event.
                            HashMap<String, String> cmd = new HashMap<String, String>();
                            StatsWrapper.logEvent(VerifyAuthFragmentActiivty.this, "verify.sms.wait.error", cmd);
                            titleTxt.setText(Genie.getInstance().getStringValue("otp_error", "otp_duplicate_fail_title", getString(R.string.otp_duplicate_fail_title)));
                            descTxt.setText("Hi, it seems you have already used the same Mobile Number with multiple Ladooo accounts (on different phones). You cannnot use this Mobile Number on any other Phone for Ladooo.");
                            otpRewardPanel.setBackgroundResource(R.drawable.ic_otp_fail);
                            otpInfoTitle.setVisibility(View.GONE);
                            otpImg.setVisibility(View.GONE);
                            otpCompleteBtn.setVisibility(View.VISIBLE);
                            otpCompleteBtn.setText(Genie.getInstance().getStringValue("otp_error", "otp_error_support_btn", getString(R.string.otp_error_support_btn)));
                            reenterNumber.setVisibility(View.VISIBLE);
                            SpannableString content = new SpannableString(Genie.getInstance().getStringValue("otp_error", "otp_reenter_btn", getString(R.string.otp_reenter_btn)));
                            content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            reenterNumber.setText(content);
                            mobileNoPanel.setVisibility(View.GONE);
                            otpVerifyPanel.setVisibility(View.GONE);

                            // Points the button at the feedback screen through the navigation URI,
                            // so a re-send from this state is possible only through the re-enter
                            // link.
                            otpCompleteBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NavigationController.openUriScreen(VerifyAuthFragmentActiivty.this, "ladooo://feedback");
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatsWrapper.logException(e);
                    }
                }

                // A network or HTTP failure leaves the number-entry panel in place. otpBtn was
                // hidden when the send began, so it reappears only after the next edit or a tap on
                // the number panel.
                @Override
                public void failure(RetrofitError error) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        HashMap<String, String> cmd = new HashMap<String, String>();
                        StatsWrapper.logEvent(VerifyAuthFragmentActiivty.this, "verify.sms.wait.fail", cmd);
                        DialogFactory.getInstance().showErrorDialog(VerifyAuthFragmentActiivty.this, PulsaFreeUtils.getErrorText(VerifyAuthFragmentActiivty.this, error));
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatsWrapper.logException(e);
                    }
                }
            });
    /**
     * Handles the reply to mobileAuthVerify. "success" stores the auth id, restarts the SMS
     * service in verified mode and shows a button that returns RESULT_OK with "verify" true. Any
     * other status shows the failure layout, whose button follows the same allowOnFailure rule as
     * a timeout.
     */
    CancelableCallback<APIResponseMessage> cbVerify = new CancelableCallback<APIResponseMessage>(
            new Callback<APIResponseMessage>() {

                @Override
                public void success(APIResponseMessage msg,
                                    Response response) {
                    PulsaFreeLoader.dismissSpinnerDialog();
                    try {
                        // The reply is written before its status is checked, so failed
                        // verifications are stored as well.
                        PulsaFreeUtils.writeAPIResponseMessage(msg);
                        if (msg.status.equals("success")) {
                            HashMap<String, String> cmd = new HashMap<String, String>();
                            StatsWrapper.logEvent(VerifyAuthFragmentActiivty.this, "verify.sms.success", cmd);
                            PulsaFreeUtils.startSMSService(VerifyAuthFragmentActiivty.this, true);
                            // The auth value is saved only when the server returned a request id;
                            // a success without one still shows the success layout.
                            if (msg.requestId != null) {
                                DataUtils.setAuth(VerifyAuthFragmentActiivty.this, msg.requestId);
                            }
                            String info = Genie.getInstance().getStringValue("otp_screen", "otp_success_title", getString(R.string.otp_success_title));
                            otpInfoTitle.setText(info);
                            titleTxt.setTextColor(Color.parseColor("#80000000"));
                            descTxt.setTextColor(Color.parseColor("#80696a77"));
                            info = Genie.getInstance().getStringValue("otp_screen", "otp_success_btn",
                                    getString(R.string.otp_success_btn));
                            otpCompleteBtn.setText(info);
                            String url = Genie.getInstance().getStringValue("otp_screen", "otp_success_img", String.format("drawable://%s", R.drawable.ic_otp_success));
                            Glide.with(VerifyAuthFragmentActiivty.this)
                                    .load(url)
                                    .placeholder(R.drawable.ic_otp_success)
                                    .into(otpImg)
                            ;
                            mobileNoPanel.setVisibility(View.GONE);
                            otpVerifyPanel.setVisibility(View.GONE);
                            otpCompleteBtn.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otpCompleteBtn.getLayoutParams();
                            params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_xlarge),
                                    0, (int) getResources().getDimension(R.dimen.padding_xlarge_small));
                            otpCompleteBtn.setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) otpImg.getLayoutParams();
                            params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_large),
                                    0, (int) getResources().getDimension(R.dimen.margin_large));
                            otpImg.setLayoutParams(params);
                            mobileNoPanel.setVisibility(View.GONE);
                            otpCompleteBtn.setVisibility(View.VISIBLE);
                            // Login is marked verified only when the user taps this button, not
                            // when the reply arrives, so leaving with back first yields
                            // RESULT_CANCELED.
                            otpCompleteBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LadoooContext.getInstance().setLoginVerified(true);
                                    Intent i = new Intent();
                                    i.putExtra("verify", true);
                                    setResult(Activity.RESULT_OK, i);
                                    finish();
                                }
                            });
                        } else {
                            // Builds the same failure layout as a timeout, but it does not set
                            // timeOut, so a later non-null code from the receiver can still be
                            // submitted.
                            HashMap<String, String> cmd = new HashMap<String, String>();
                            StatsWrapper.logEvent(VerifyAuthFragmentActiivty.this, "verify.sms.error", cmd);
                            String info = Genie.getInstance().getStringValue("otp_screen", "otp_fail_title", getString(R.string.otp_fail_title));
                            otpInfoTitle.setText(info);
                            titleTxt.setTextColor(Color.parseColor("#80000000"));
                            descTxt.setTextColor(Color.parseColor("#80696a77"));

                            info = Genie.getInstance().getStringValue("otp_screen", "otp_failure_btn",
                                    getString(R.string.otp_fail_btn));
                            otpCompleteBtn.setText(info);
                            String url = Genie.getInstance().getStringValue("otp_screen", "otp_failure_img", String.format("drawable://%s", R.drawable.ic_otp_error));
                            Glide.with(VerifyAuthFragmentActiivty.this)
                                    .load(url)
                                    .placeholder(R.drawable.ic_otp_error)
                                    .into(otpImg)
                            ;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otpCompleteBtn
                                    .getLayoutParams();
                            params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_xlarge),
                                    0, (int) getResources().getDimension(R.dimen.padding_xlarge_small));
                            otpCompleteBtn.setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) otpImg.getLayoutParams();
                            params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_large),
                                    0, (int) getResources().getDimension(R.dimen.margin_large));
                            otpImg.setLayoutParams(params);
                            mobileNoPanel.setVisibility(View.GONE);
                            otpVerifyPanel.setVisibility(View.GONE);
                            otpCompleteBtn.setVisibility(View.VISIBLE);
                            otpCompleteBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LadoooContext.getInstance().setLoginVerified(false);
                                    Intent i = new Intent();
                                    i.putExtra("verify", false);
                                    boolean allowOnFailure = experiment.getValue("allowOnFailure", false).equals("true");
                                    if (allowOnFailure) {
                                        setResult(Activity.RESULT_OK, i);
                                    } else {
                                        setResult(Activity.RESULT_CANCELED, i);
                                    }
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatsWrapper.logException(e);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // sendOTP cancelled the countdown and nothing restarts it, so after a failed
                    // call only a new broadcast code or a fresh send leads to another attempt.
                    PulsaFreeLoader.dismissSpinnerDialog();
                    try {
                        HashMap<String, String> cmd = new HashMap<String, String>();
                        StatsWrapper.logEvent(VerifyAuthFragmentActiivty.this, "verify.sms.fail", cmd);
                        DialogFactory.getInstance().showErrorDialog(VerifyAuthFragmentActiivty.this, PulsaFreeUtils.getErrorText(VerifyAuthFragmentActiivty.this, error));
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatsWrapper.logException(e);
                    }
                }
            });

    /**
     * Routes taps by comparing the clicked view with each field: the number panel opens the
     * keyboard, otpBtn and otpCompleteBtn submit the number, and the re-enter link returns to
     * number entry.
     */
    @Override
    public void onClick(View v) {
        if (v == mobileNoPanel) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is toggled only when a focused view with a window token exists.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            // Tapping the panel reveals the send button even before the watcher's length threshold
            // is reached; onClick then checks the length.
            otpBtn.setVisibility(View.VISIBLE);
        } else if (v == otpBtn || v == otpCompleteBtn) {
            // Sending goes ahead only when the SMS read permission is already granted; otherwise
            // the call returns false and the outcome comes back through
            // onRequestPermissionsResult.
            if (DeviceUtils.isPermissionGranted(this, Manifest.permission.READ_SMS, Genie.getInstance().getStringValue("permission_dialog", "app_sms_permission_desc", getString(R.string.app_sms_permission_desc)))) {
                // The formatted number is stored in the shared context before validation, so even
                // a rejected number is kept.
                String mobileNo = Validators.formatMobileNumber(mobileNoTxt.getText().toString());
                LadoooContext.getInstance().setMobileNo(mobileNo);
                // Numbers of 9 characters or fewer after formatting are rejected; 10 passes.
                if (mobileNo.length() <= 9) {
                    Toast.makeText(getApplicationContext(), getString(R.string.verify_invalid_mobile_code), Toast.LENGTH_SHORT).show();
                } else {
                    StatsWrapper.logEvent(this, "verify.click", new HashMap<String, String>());
                    otpBtn.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // One timestamp feeds both the secret key and the time parameter, so the
                    // server receives the same time twice.
                    long time = System.currentTimeMillis();
                    // Sends a null manual flag from otpBtn and "true" from otpCompleteBtn, which
                    // is the retry path after a duplicate reply.
                    String manual = v == otpBtn ? null : "true";
                    getAdService().mobileAuthSend(mobileNo, PulsaFreeUtils.getEmail(), manual,
                            PulsaFreeUtils.getCountryCode(this), DeviceUtils.getIdentifier(this),
                            PulsaFreeUtils.getSecretKey(this, String.valueOf(time)), String.valueOf(time), sendCallback);
                }
            }
        } else if (v == otpBtn && manual) {
            if (mobileNoTxt.getText().toString().length() <= 6) {
                Toast.makeText(getApplicationContext(), getString(R.string.verify_invalid_code), Toast.LENGTH_SHORT).show();
            } else {
                sendOTP(mobileNoTxt.getText().toString(), "1");
            }
        } else if (v == reenterNumber) {
            // Brings back number entry and hides the error controls; otpBtn stays hidden until the
            // watcher or a panel tap reveals it.
            reenterNumber.setVisibility(View.GONE);
            otpCompleteBtn.setVisibility(View.GONE);
            mobileNoPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers a receiver for the "SmsMessage.intent.MAIN" action each time the activity resumes.
     * Any earlier receiver is unregistered first, so resuming twice never leaves two registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter inf = new IntentFilter("SmsMessage.intent.MAIN");
        if (mIntentReceiver != null) {
            unregisterReceiver(mIntentReceiver);
        }
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an "otp_code" extra are ignored; any code that is present is
                // submitted as non-manual ("0").
                String code = intent.getStringExtra("otp_code");
                if (code != null) {
                    sendOTP(code, "0");
                }
            }
        };
        registerReceiver(mIntentReceiver, inf);
    }

    /**
     * The single path to mobileAuthVerify. It stops the countdown first, so the inbox check in
     * onFinish cannot submit a second time, and it sends only codes of at least 6 characters,
     * showing a blocking spinner until cbVerify answers.
     */
    final void sendOTP(String code, String manual) {
        // A null code is dropped quietly only when no timer exists or the countdown has already
        // expired; a null code while the countdown runs cancels the timer and shows the
        // invalid-code toast.
        if (code == null && (timer == null || timeOut)) return;
        if (timer != null) {
            timer.cancel();
        }
        String time = String.valueOf(System.currentTimeMillis());
        // "123456" is sent, while "12345" falls through to the toast, and the countdown stays
        // cancelled in both cases.
        if (code != null && code.length() >= 6) {
            PulsaFreeLoader.showSpinnerDialog(this, false);
            String mobileNo = Validators.formatMobileNumber(mobileNoTxt.getText().toString());
            getAdService().mobileAuthVerify(code, mobileNo, manual, DeviceUtils.getIdentifier(this),
                    PulsaFreeUtils.getSecretKey(this, time), time, cbVerify);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.verify_invalid_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancelling the timer stops onFinish from reading the inbox after the activity is gone. Each
     * callback wrapper is cancelled and its reference cleared before the activity is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mIntentReceiver != null) {
            unregisterReceiver(mIntentReceiver);
        }
        if (sendCallback != null) {
            sendCallback.cancel();
            sendCallback = null;
        }
        if (cbVerify != null) {
            cbVerify.cancel();
            cbVerify = null;
        }
    }

    /**
     * Always reports RESULT_CANCELED with "verify" false, whatever state the screen is in,
     * including after a successful verification that has not been confirmed by a tap.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("verify", false);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    /**
     * The toolbar home button takes the same path as back, and the item is then still passed to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 122 is handled. A denial of its first permission logs the event and shows
     * the permission-denied dialog, while an empty result array, such as from an interrupted
     * request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    StatsWrapper.logEvent(this, "denied_read_sms");
                    String msg = Genie.getInstance().getStringValue("permission_dialog", "app_sms_permission_desc", getString(R.string.app_sms_permission_desc));
                    DialogFactory.getInstance().showPermissionDeniedDialog(this, Manifest.permission.READ_SMS, msg);
                }
                break;
            }
        }
    }
}
