/*
 * Shows the result of a recharge payment and can update it once from the server. onCreate inflates
 * the layout, binds the views and sets up an underlined report link. It then calls initialize,
 * which reads the "msg" and "rechargeTxn" intent extras, fills in the operator, number, amount and
 * order fields, and passes the transaction's status to updateUI. If that status is "init" or
 * "queued", a delayed runnable calls checkStatus once, and a successful reply goes through
 * updateUI again. updateUI picks the animation, title, buttons and error text for the status and
 * logs the status it shows.
 */
package com.welvivan.ladooo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.views.AnimationView;
import com.welvivan.model.APIResponseMessage;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaymentFragmentActivity extends MainFragmentActivity implements View.OnClickListener {

    private AnimationView gif;
    private TextView titleTxt;
    private TextView operatorTxt;
    private TextView mobileTxt;
    private TextView currencyTxt;
    private TextView amountTxt;
    private TextView orderTxt;
    private TextView paymentStatusBtnTxt;
    /**
     * Action button whose label and click target come from the last status passed to updateUI: on
     * success it opens the rate page, otherwise the offer screen.
     */
    private TextView paymentSuccessBtn;
    private TextView errorMsgTxt;
    private TextView reportTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.MyThemeInner);
        setContentView(R.layout.activity_payment_response);

        Toolbar toolbar = getCToolBar(this);
        // The toolbar title comes from the stored API response message; when none is stored the
        // toolbar keeps its default title.
        APIResponseMessage apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        if (apiResponseMessage != null) {
            updateActionBar(toolbar, true, apiResponseMessage.userMessage);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        gif = (AnimationView) findViewById(R.id.gif1);
        titleTxt = (TextView) findViewById(R.id.payment_status_title);
        operatorTxt = (TextView) findViewById(R.id.payment_operator_txt);
        mobileTxt = (TextView) findViewById(R.id.payment_mobile_txt);
        currencyTxt = (TextView) findViewById(R.id.payment_currency_txt);
        amountTxt = (TextView) findViewById(R.id.payment_amount_txt);
        orderTxt = (TextView) findViewById(R.id.payment_order_txt);
        paymentStatusBtnTxt = (TextView) findViewById(R.id.payment_status_btn_txt);
        paymentSuccessBtn = (TextView) findViewById(R.id.payment_success_rate_txt);
        errorMsgTxt = (TextView) findViewById(R.id.payment_error_txt);
        reportTxt = (TextView) findViewById(R.id.payment_report_txt);

        // The label is looked up by screen and key through Genie, with the bundled string resource
        // passed as the default.
        String text = Genie.getInstance().getStringValue("payment_response_screen", "payment_report_txt", getString(R.string.payment_report_txt));
        SpannableString content = new SpannableString(text);
        // The underline covers the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        reportTxt.setText(content);
        reportTxt.setOnClickListener(this);

        initialize();

    }

    private void initialize() {
        try {

            // Both extras are required; without extras the call throws, the catch below prints it,
            // the fields stay as laid out and no status query is scheduled.
            String msg = getIntent().getExtras().getString("msg");
            final Map rechargeTxn = (Map) getIntent().getExtras().get("rechargeTxn");

            Map<String, String> params = new HashMap<String, String>();
            // The id must be a String; a numeric id fails the cast and lands in the same catch.
            params.put("rechargeTxn", (String) rechargeTxn.get("id"));
            StatsWrapper.logScreen(this, "PaymentResponseScreen", params);
            Genie.getInstance().trackEvent("payment.complete");

            // Falls back to serviceId when the map has no operatorName.
            String operatorName = rechargeTxn.get("operatorName") == null ? (String) rechargeTxn.get("serviceId") : (String) rechargeTxn.get("operatorName");
            // "~" in the label is replaced with the operator name; if both operatorName and
            // serviceId are missing, replace throws and the fields after this one stay unset.
            operatorTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_operator_txt", getString(R.string.payment_operator_txt)).replace("~", operatorName));
            // String concatenation prints a missing subscriberId as "null".
            mobileTxt.setText(PulsaFreeUtils.getCountryPrefix(this) + " - " + rechargeTxn.get("subscriberId"));
            currencyTxt.setText(PulsaFreeUtils.getCurrencySymbol(this));
            // The value arrives as a Double and is truncated for display: 15000.0 shows as "15000"
            // and 99.9 as "99".
            amountTxt.setText(String.valueOf(((Double) rechargeTxn.get("value")).intValue()));
            errorMsgTxt.setText(msg);
            orderTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_order_txt", getString(R.string.payment_order_txt)).replace("~", (String) rechargeTxn.get("id")));

            // The first render uses the status carried in the intent, before any server query.
            updateUI((String) rechargeTxn.get("status"), msg);

            // Recharge still in progress: query its status again after a delay
            if (((String) rechargeTxn.get("status")).equalsIgnoreCase("init") || (((String) rechargeTxn.get("status")).equalsIgnoreCase("queued"))) {
                // The Handler is created on the UI thread, so the runnable also runs there. The
                // delay comes from the "recharge_status_interval" setting and defaults to 10000
                // ms. Only one query is scheduled, so a "pending" reply is not queried again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkStatus((String) rechargeTxn.get("id"));
                    }
                }, Genie.getInstance().getIntegerValue("payment_details", "recharge_status_interval", 10000));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same timestamp string is sent as the request time and used to derive the secret key, so
     * the two always agree.
     */
    final void checkStatus(final String rechargeTxnId) {
        String requestTime = String.valueOf(System.currentTimeMillis());
        getAdService().checkStatus(DeviceUtils.getIdentifier(this), PulsaFreeUtils.getSecretKey(this, requestTime), requestTime, rechargeTxnId, new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
            @Override
            public void success(APIResponseMessage apiResponseMessage, Response response) {
                // The server's status and message replace the ones from the intent, and updateUI
                // re-renders with them.
                updateUI(apiResponseMessage.getStatus(), apiResponseMessage.getMessage());
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure an error dialog is shown, and the screen keeps the last rendered
                // status.
                DialogFactory.getInstance().showErrorDialog(PaymentFragmentActivity.this, PulsaFreeUtils.getErrorText(PaymentFragmentActivity.this, error));
            }
        }));
    }

    /**
     * Status is matched ignoring case, so "SUCCESS" takes the success branch. "pending" and
     * "retry" share a branch, and any other value, including "init" and "queued", shows the
     * processing state. A null status throws, and the catch skips both the rendering and the stats
     * event.
     */
    final void updateUI(final String status, String message) {

        try {

            if (status.equalsIgnoreCase("success")) {
                gif.setMovieResource(R.drawable.ic_recharge_success);
                titleTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_response_title_success", getString(R.string.payment_success)));
                // On success the report link and error text are hidden and the rate button is
                // shown.
                reportTxt.setVisibility(View.GONE);
                paymentSuccessBtn.setVisibility(View.VISIBLE);
                paymentSuccessBtn.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_success_rate_btn", getString(R.string.payment_success_rate_btn)));
                paymentStatusBtnTxt.setVisibility(View.VISIBLE);
                paymentStatusBtnTxt.setBackgroundResource(R.drawable.payment_success);
                paymentStatusBtnTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tick_white, 0, 0, 0);
                paymentStatusBtnTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_success_btn", getString(R.string.payment_success_btn)));
                errorMsgTxt.setVisibility(View.GONE);
                reportTxt.setVisibility(View.GONE);
            } else if (status.equalsIgnoreCase("error")) {
                gif.setMovieResource(R.drawable.ic_recharge_failure);
                titleTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_response_title_error", getString(R.string.payment_error)));
                // On error the server message and the report link are shown, next to a button that
                // leads to the offer screen.
                paymentSuccessBtn.setVisibility(View.VISIBLE);
                paymentSuccessBtn.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_error_btn", getString(R.string.payment_error_rate_btn)));
                paymentStatusBtnTxt.setVisibility(View.VISIBLE);
                paymentStatusBtnTxt.setBackgroundResource(R.drawable.payment_failure);
                paymentStatusBtnTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_recharge_failed, 0, 0, 0);
                paymentStatusBtnTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_failed_btn", getString(R.string.payment_failed_btn)));
                errorMsgTxt.setVisibility(View.VISIBLE);
                errorMsgTxt.setText(message);
                reportTxt.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("retry")) {
                gif.setMovieResource(R.drawable.ic_recharge_processing);
                titleTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_response_title_pending", getString(R.string.payment_pending)));
                // Pending shows the message but keeps the report link hidden.
                paymentSuccessBtn.setVisibility(View.VISIBLE);
                paymentSuccessBtn.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_pending_rate_btn", getString(R.string.payment_pending_rate_btn)));
                paymentStatusBtnTxt.setVisibility(View.VISIBLE);
                paymentStatusBtnTxt.setBackgroundResource(R.drawable.payment_pending);
                paymentStatusBtnTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_recharge_pending, 0, 0, 0);
                paymentStatusBtnTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_pending_btn", getString(R.string.payment_pending_btn)));
                errorMsgTxt.setVisibility(View.VISIBLE);
                errorMsgTxt.setText(message);
                reportTxt.setVisibility(View.GONE);
            } else {
                // The processing state hides every button and the error text, leaving only the
                // animation and the title.
                gif.setVisibility(View.VISIBLE);
                gif.setMovieResource(R.drawable.ic_recharge_processing);
                titleTxt.setText(Genie.getInstance().getStringValue("payment_response_screen", "payment_response_title_init", getString(R.string.payment_initiated)));
                paymentStatusBtnTxt.setVisibility(View.GONE);
                paymentSuccessBtn.setVisibility(View.GONE);
                errorMsgTxt.setVisibility(View.GONE);
                reportTxt.setVisibility(View.GONE);
            }

            // Padding is set again after setBackgroundResource, because a background drawable that
            // has its own padding replaces the view's padding.
            paymentStatusBtnTxt.setPadding((int) getResources().getDimension(R.dimen.padding_large), (int) getResources().getDimension(R.dimen.padding_small),
                    (int) getResources().getDimension(R.dimen.padding_large), (int) getResources().getDimension(R.dimen.padding_small));
            // The listener is replaced on every call and captures this call's status, so after
            // checkStatus the button acts on the newer status.
            paymentSuccessBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status.equalsIgnoreCase("success")) {
                        // The rate URL is the backend URL plus "/rate", with the device identifier
                        // as the apiKey query value.
                        String url = PulsaFreeConstants.backendUrl() + "/rate?apiKey=" + DeviceUtils.getIdentifier(PaymentFragmentActivity.this);
                        NavigationController.openRate(PaymentFragmentActivity.this, url);
                    } else {
                        // Finishing first keeps this screen out of the back stack behind the offer
                        // screen.
                        finish();
                        NavigationController.openAppScreen(PaymentFragmentActivity.this, "ladooo://offer");
                    }
                }
            });

            // Logged on every successful render, including the first one from the intent; a null
            // message goes into the map as null.
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", PulsaFreeUtils.getUserId());
            params.put("status", status);
            params.put("message", message);
            StatsWrapper.logEvent(PaymentFragmentActivity.this, "payment.response.status", params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the report link registered in onCreate is handled here; it opens the feedback
        // screen.
        if (reportTxt == v) {
            NavigationController.openAppScreen(this, "ladooo://feedback");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button, and the superclass still receives
            // the item.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
