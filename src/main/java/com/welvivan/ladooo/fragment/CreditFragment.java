/*
 * Shows a payment screen for a mobile top-up and submits the order to the server. onCreate reads
 * the arguments map passed to newInstance(HashMap). initialize then fills the labels, wires the
 * balance checkbox to calculateAmount and adds one radio button per payment option. When the
 * recharge button is tapped, onClick subtracts the app balance, if the checkbox is ticked, from
 * the amount. A remainder of zero or less goes to redeemPost with cancelableCallback; otherwise a
 * chosen payment option is required and redeemCredit is called with creditCallback. Both callbacks
 * dismiss the spinner shown before the request and are cancelled in onDetach.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.RechargeResponseActivity;
import com.welvivan.ladooo.activity.TestActivity;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.recharge.Circles;
import com.welvivan.ladooo.recharge.Operators;
import com.welvivan.ladooo.recharge.Payment;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.Genie;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host activity must be an ActionBarActivity, since onAttach casts to it; mActivity is set
 * there and used by every later step, so no method that touches it may run before attachment.
 */
public class CreditFragment extends MainFragment implements View.OnClickListener {
    // the fragment initialization parameter key
    private static final String ARG_PARAM1 = "param1";
    private View creditBg;
    private Operators operator;
    private Circles circle;
    /**
     * Holds the order details read in initialize and onClick under the keys mobileNo, amount (read
     * as a Double), redeemOption, productId, operator and circle; it is replaced with an empty map
     * when no arguments were given.
     */
    private HashMap params;
    private String productId;
    /**
     * Supplies the payment options for the radio buttons and the redeem type sent with both
     * requests; initialize and onClick read it without a null check, relying on the redeemOption
     * argument.
     */
    private RedeemOptions redeemOptions;
    private TextView mobileNoTxt;
    private TextView totalAmtTxt;
    private TextView ladoooBalanceTitle;
    private TextView ladoooBalanceTxt;
    private TextView ladoooBalanceInfoTxt;
    private TextView creditAmtTitle;
    private TextView selectCreditOptionTitle;
    private TextView creditAmtTxt;
    private TextView rechargeBtn;
    private ImageView backBtn;
    private CheckBox useLadooo;
    private RadioGroup creditGroup;
    private ActionBarActivity actionBarActivity;
    Activity mActivity;

    /**
     * Handles the reply to redeemCredit, the path taken when the balance does not cover the whole
     * amount.
     */
    CancelableCallback<APIResponseMessage> creditCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage message, Response response) {
            // The spinner is dismissed on every response, as in cancelableCallback.
            PulsaFreeLoader.dismissSpinnerDialog();
            if (message != null && message.getStatus() != null) {
                // The status is compared without regard to case, so "SUCCESS" also counts; any
                // other non-null status, not only "error", takes the failure branch.
                if (message.getStatus().equalsIgnoreCase("success")) {
                    updateAnalytics(message.getUserMessage(), "credit.order.success");
                    Intent intent = new Intent(mActivity, TestActivity.class);
                    // The payment data from the reply is passed on to the next activity unchanged
                    // under the "payments" key.
                    intent.putExtra("payments", message.getPayment());
                    startActivity(intent);
                } else {
                    updateAnalytics(message.getUserMessage(), "credit.order.fail");
                    DialogFactory.getInstance().showErrorDialog(mActivity, message.getMessage());
                }
            } else {
                // A missing reply or a reply without a status is reported only as a generic I/O
                // error toast, and no analytics event is logged.
                Toast.makeText(mActivity
                        , getString(R.string.http_io_err)
                        , Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // This keeps only the text between the first and second ':' of the error message, or
            // the whole message when it has no ':'.
            DialogFactory.getInstance().showErrorDialog(mActivity, PulsaFreeUtils.getErrorText(mActivity, error));
        }
    });

    /**
     * Handles the reply to redeemPost, the path taken when the balance alone covers the amount.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage message, Response response) {
            // The spinner is dismissed before the null check, so it closes on every response.
            PulsaFreeLoader.dismissSpinnerDialog();

            try {
                // Stays null when the status is anything other than success, error or pending;
                // updateAnalytics is still called with it, and the result activity is still
                // opened.
                String event = null;

                if (message != null && message.getStatus() != null) {
                    if (message.getStatus().equalsIgnoreCase("success")) {
                        event = "topup.recharge.success";
                    } else if (message.getStatus().equalsIgnoreCase("error")) {
                        event = "topup.recharge.error";
                    } else if (message.getStatus().equalsIgnoreCase("pending")) {
                        event = "topup.recharge.pending";
                    }

                    // Any exception here, for example from a missing operator, is caught below.
                    // That stops the result activity from opening, but the spinner has already
                    // been dismissed.
                    updateAnalytics(message.userMessage, event);

                    // The result screen is opened for every non-null status and gets the raw
                    // status string, so it decides how to show success, error or pending.
                    Intent intent = new Intent(mActivity, RechargeResponseActivity.class);
                    intent.putExtra("message", message.getMessage());
                    intent.putExtra("operatorCode", getOperator().getOperatorCode());
                    intent.putExtra("status", message.getStatus());
                    startActivity(intent);
                } else {

                    Toast.makeText(mActivity
                            , getString(R.string.http_io_err)
                            , Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // Same parsing as creditCallback.failure.
            DialogFactory.getInstance().showErrorDialog(mActivity, PulsaFreeUtils.getErrorText(mActivity, error));
        }
    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        actionBarActivity = (ActionBarActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A reply that arrives after the screen is left no longer reaches this fragment.
        creditCallback.cancel();
        cancelableCallback.cancel();
    }

    public static CreditFragment newInstance(String param1) {
        CreditFragment fragment = new CreditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Packs the order map for onCreate, which reads the same key back as a HashMap; the map's
     * values must be serializable for the Bundle to keep them.
     */
    public static CreditFragment newInstance(HashMap param1) {
        CreditFragment fragment = new CreditFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public CreditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Fails with a ClassCastException if the stored argument is not a HashMap.
            params = (HashMap) getArguments().get(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes of the root view that depend on a parent
        // are not applied.
        View view = inflater.inflate(R.layout.fragment_credit, null);

        creditBg = view.findViewById(R.id.credit_bg);
        backBtn = (ImageView) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        mobileNoTxt = (TextView) view.findViewById(R.id.mobileNo);
        totalAmtTxt = (TextView) view.findViewById(R.id.totalAmt);
        useLadooo = (CheckBox) view.findViewById(R.id.myRectangleView);
        ladoooBalanceTitle = (TextView) view.findViewById(R.id.ladoooBalanceTxt);
        // The balance title and its info text toggle the checkbox in onClick, giving a larger tap
        // target than the box alone.
        ladoooBalanceTitle.setOnClickListener(this);
        ladoooBalanceTxt = (TextView) view.findViewById(R.id.balanceTxt);
        ladoooBalanceInfoTxt = (TextView) view.findViewById(R.id.ladoooBalanceInfoTxt);
        ladoooBalanceInfoTxt.setOnClickListener(this);
        creditAmtTitle = (TextView) view.findViewById(R.id.totalAmtTitle);
        creditAmtTxt = (TextView) view.findViewById(R.id.creditBalanceTxt);
        selectCreditOptionTitle = (TextView) view.findViewById(R.id.selectCreditOptionTxt);
        creditGroup = (RadioGroup) view.findViewById(R.id.credit_type_radio_group);
        rechargeBtn = (TextView) view.findViewById(R.id.topupRechargeBtn);
        rechargeBtn.setOnClickListener(this);

        // Runs on every view creation, so after the view is recreated the radio buttons are
        // rebuilt from scratch in the new RadioGroup.
        initialize();

        return view;
    }

    /**
     * Every step sits in one try block, so the first exception (for example a null redeemOptions
     * or a mobile label without a line break) silently skips everything after it, including the
     * radio buttons.
     */
    private void initialize() {
        try {
            Map<String, String> map;
            map = new HashMap<String, String>();
            StatsWrapper.logScreen(mActivity, "PaymentScreen", map);

            if (params == null) {
                params = new HashMap();
            }

            DecimalFormat df = new DecimalFormat("###.#");

            if (params.containsKey("mobileNo")) {
                // The "~" placeholder in the label text is replaced by the mobile number.
                String mobile = Genie.getInstance().getStringValue("credit_screen", "credit_screen_mobile_txt", mActivity.getString(R.string.credit_screen_mobile_txt));
                mobile = mobile.replace("~", String.valueOf(params.get("mobileNo")));
                SpannableStringBuilder ssb = new SpannableStringBuilder(mobile);
                // Text up to the first line break gets the larger size and the rest gets the blue
                // colour; if the text has no "\n", indexOf returns -1, setSpan throws and the
                // outer catch ends initialize here.
                ssb.setSpan(new AbsoluteSizeSpan((int) mActivity.getResources().getDimension(R.dimen.credit_text_size)), 0, mobile.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#789de8")), mobile.indexOf("\n"), mobile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mobileNoTxt.setText(ssb);
            }
            if (params.containsKey("amount")) {
                // With the "###.#" pattern at most one decimal is shown, so 12.34 shows as 12.3
                // and 10.0 as 10.
                totalAmtTxt.setText(PulsaFreeUtils.getCurrencySymbol(mActivity) + " " + df.format(params.get("amount")));
            }
            if (params.containsKey("redeemOption")) {
                setRedeemOptions((RedeemOptions) params.get("redeemOption"));
            }
            if (params.containsKey("productId")) {
                setProductId((String) params.get("productId"));
            }
            if (params.containsKey("operator")) {
                setOperator((Operators) params.get("operator"));
            }
            if (params.containsKey("circle")) {
                setCircle((Circles) params.get("circle"));
            }
            ladoooBalanceInfoTxt.setText(Genie.getInstance().getStringValue("credit_screen", "payment_balance_info_txt", mActivity.getString(R.string.payment_balance_info_txt)));
            ladoooBalanceTitle.setText(Genie.getInstance().getStringValue("credit_screen", "credit_screen_payment_ladooo", mActivity.getString(R.string.credit_screen_payment_ladooo)));
            selectCreditOptionTitle.setText(Genie.getInstance().getStringValue("credit_screen", "payment_title", mActivity.getString(R.string.credit_screen_payment_option)));
            creditAmtTitle.setText(Genie.getInstance().getStringValue("credit_screen", "payment_ladooo_title", mActivity.getString(R.string.credit_screen_payment_credit)));

            // check if the ladooo amount is greater than zero, otherwise disable the checkbox
            if (PulsaFreeUtils.getBalance() <= 0) {
                // Unchecking happens before the listener is attached, so it does not trigger
                // calculateAmount; the explicit call below covers the initial state instead.
                useLadooo.setChecked(false);
                useLadooo.setEnabled(false);
            }

            useLadooo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    calculateAmount(isChecked);
                }
            });

            // Fills the balance and credit labels once for the starting checkbox state, because
            // the listener fires only on later changes.
            calculateAmount(useLadooo.isChecked());
            List<Payment> payList = redeemOptions.getPayment();

            // Bottom padding grows with the option count: with a dimension of 60px and three
            // options it is 60*3 - 2*10 = 160px.
            creditBg.setPadding(0, 0, 0, (int) (mActivity.getResources().getDimension(R.dimen.credit_bg) * payList.size() - (payList.size() - 1) * 10));
            for (int i = 0; i < payList.size(); i++) {
                Payment payment = payList.get(i);
                RadioButton rb = new RadioButton(mActivity); // dynamically creating RadioButton and adding to RadioGroup.
                // Each button's id equals its list index, which lets onClick map
                // getCheckedRadioButtonId straight back to the matching Payment.
                rb.setId(i);
                rb.setText(payment.getName());
                rb.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/gt_medium.otf"));
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                rb.setGravity(Gravity.LEFT);
                rb.setBackgroundResource(R.drawable.edittext_bg);
                rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wallet_radio_selector, 0);
                rb.setCompoundDrawablePadding(250);
                rb.setTextColor(mActivity.getResources().getColorStateList(R.drawable.payment_text_selector));
                rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                rb.setPadding((int) mActivity.getResources().getDimension(R.dimen.padding_small), 30, (int) mActivity.getResources().getDimension(R.dimen.padding_small), 30);
                params.setMargins((int) mActivity.getResources().getDimension(R.dimen.margin_large), 0, (int) mActivity.getResources().getDimension(R.dimen.margin_large), 0);
                rb.setLayoutParams(params);
                rb.setTextSize(15f);
                creditGroup.addView(rb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only the labels: the deducted balance, or zero when unchecked, and the remaining
     * amount, which never drops below zero. With an amount of 50 and a balance of 20 it shows
     * minus 20 and 30; with a balance of 70 it shows 0.
     */
    final void calculateAmount(Boolean checked) {
        try {
            DecimalFormat df = new DecimalFormat("###.#");
            Double balLess = 0d;
            if (checked) {
                balLess = PulsaFreeUtils.getBalance();
            }
            ladoooBalanceTxt.setText("\u2212 " + PulsaFreeUtils.getCurrencySymbol(mActivity) + " " + df.format(balLess));

            // Treats a zero or negative amount as 0; a missing amount makes the unboxing throw,
            // which the catch absorbs, leaving the credit label unchanged.
            Double actBalance = (Double) params.get("amount") > 0 ? (Double) params.get("amount") : 0;
            actBalance = actBalance - balLess;
            actBalance = actBalance <= 0 ? 0 : actBalance;

            creditAmtTxt.setText(PulsaFreeUtils.getCurrencySymbol(mActivity) + " " + df.format(actBalance));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by comparing the view with the stored widgets; the back button finishes the whole
     * activity, not just this fragment.
     */
    @Override
    public void onClick(View view) {
        Boolean ladooAmt;
        if (view == backBtn) {
            mActivity.finish();
        } else if (view == ladoooBalanceTitle || view == ladoooBalanceInfoTxt) {
            if (useLadooo.isChecked()) {
                // Changing the checked state fires the listener from initialize, so the labels are
                // recomputed through calculateAmount.
                useLadooo.setChecked(false);
            } else {
                useLadooo.setChecked(true);
            }
        } else if (rechargeBtn == view) {
            try {
                ladooAmt = useLadooo.isChecked();
                String circleCode;
                Double amount = (Double) params.get("amount");
                Double actBalance = 0d;

                if (ladooAmt != null && ladooAmt) {
                    actBalance = PulsaFreeUtils.getBalance();
                }

                // Unlike calculateAmount this difference is not clamped, so an amount of 50 with a
                // balance of 70 gives -20 and takes the redeemPost branch below.
                Double creditAmt = (Double) params.get("amount") - actBalance;

                if (getCircle() == null) {
                    circleCode = null;
                } else {
                    circleCode = getCircle().getCircleCode();
                }

                // The same timestamp string is passed both to getSecretKey and as a request
                // argument, so the key is derived from the exact value sent with it.
                String timestamp = String.valueOf(System.currentTimeMillis());

                // When the balance covers the full amount, no payment option is needed and the
                // full amount goes to redeemPost.
                if (creditAmt <= 0) {
                    PulsaFreeLoader.showSpinnerDialog(mActivity, true);
                    getEncryptedAdService().redeemPost(DeviceUtils.getIdentifier(mActivity),
                            PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, productId,
                            String.valueOf(getRedeemOptions().getRedeemType().intValue()), PulsaFreeUtils.getCountryCode(mActivity),
                            getOperator().getOperatorCode(), circleCode, (String) params.get("mobileNo"), amount, cancelableCallback);
                } else {
                    // A RadioGroup returns -1 when nothing is checked, which here means no payment
                    // option was chosen.
                    if (creditGroup.getCheckedRadioButtonId() != -1) {
                        PulsaFreeLoader.showSpinnerDialog(mActivity, true);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("userId", PulsaFreeUtils.getUserId());
                        // Logs the label text as shown on screen, including the formatted mobile
                        // text and currency symbol, rather than the raw values from params.
                        map.put("subId", mobileNoTxt.getText().toString());
                        map.put("operator", getOperator().getOperatorCode());
                        map.put("amount", totalAmtTxt.getText().toString());
                        StatsWrapper.logEvent(mActivity, "credit.payment.init", map);

                        String paymentCode = getRedeemOptions().getPayment().get(creditGroup.getCheckedRadioButtonId()).getPaymentCode();
                        // The credit part and the balance part are sent as whole numbers, since
                        // intValue drops the fraction (29.5 becomes "29"); the unrounded amount is
                        // sent as well.
                        getEncryptedAdService().redeemCredit(DeviceUtils.getIdentifier(mActivity),
                                PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp,
                                paymentCode, productId, String.valueOf(getRedeemOptions().getRedeemType().intValue()),
                                PulsaFreeUtils.getCountryCode(mActivity), getOperator().getOperatorCode(), circleCode,
                                String.valueOf(creditAmt.intValue()), String.valueOf(actBalance.intValue()), (String) params.get("mobileNo"), amount, creditCallback);
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.credit_option_error_txt), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the event fields from the on-screen mobile and amount labels and the operator code,
     * so it needs onCreateView to have run and an operator to be set.
     */
    final void updateAnalytics(UserMessage message, String event) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", PulsaFreeUtils.getUserId());
        map.put("subId", mobileNoTxt.getText().toString());
        map.put("operator", getOperator().getOperatorCode());
        map.put("amount", totalAmtTxt.getText().toString());
        StatsWrapper.logEvent(mActivity, event, map);
    }

    /**
     * The setters below are filled from params in initialize and read back in onClick and the
     * callbacks.
     */
    public RedeemOptions getRedeemOptions() {
        return redeemOptions;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRedeemOptions(RedeemOptions redeemOptions) {
        this.redeemOptions = redeemOptions;
    }

    public Circles getCircle() {
        return circle;
    }

    public void setCircle(Circles circle) {
        this.circle = circle;
    }

    public Operators getOperator() {
        return operator;
    }

    public void setOperator(Operators operator) {
        this.operator = operator;
    }
}
