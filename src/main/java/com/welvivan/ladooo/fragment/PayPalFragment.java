/*
 * Checks an e-mail and an amount typed on the PayPal transfer screen and, when both pass, posts a
 * redeem request for the PayPal option held in RechargeContext. onCreateView must run first,
 * because it binds the two fields, loads the option and fills the note with the option's limits.
 * onClick runs its checks in a fixed order and sends the request through cancelableCallback. The
 * callback hides the spinner, stores the response, logs a stats event and opens
 * RechargeResponseActivity, or shows an error dialog on failure; onDestroy cancels that callback.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.MainFragmentActivity;
import com.welvivan.ladooo.activity.RechargeResponseActivity;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.recharge.Operators;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * PayPal tab of the wallet: sends an amount of the balance to a PayPal e-mail through the
 * "paypal" redeem option, then shows the result in RechargeResponseActivity.
 */
public class PayPalFragment extends MainFragment implements View.OnClickListener {

    /**
     * Set in onAttach; every toast, dialog, stats call and the cast to MainFragmentActivity in the
     * callback use it.
     */
    Activity mActivity;
    private EditText emailEdit;
    private EditText amountEdit;
    /**
     * Null when RechargeContext has no PayPal option; onClick then rejects every transfer, and the
     * note keeps its layout text.
     */
    private RedeemOptions paypal;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paypal, container, false);
        emailEdit = (EditText) rootView.findViewById(R.id.paypal_email_text);
        amountEdit = (EditText) rootView.findViewById(R.id.topupAmount);
        TextView note = (TextView) rootView.findViewById(R.id.rechargeNote);
        Button transferBtn = (Button) rootView.findViewById(R.id.topupRechargeBtn);
        transferBtn.setOnClickListener(this);

        StatsWrapper.logScreen(mActivity, "PayPalScreen", new HashMap<String, String>());
        paypal = RechargeContext.getInstance().getPayPal();
        // Prefills the e-mail that onClick stored before its last request, whether or not that
        // request succeeded.
        emailEdit.setText(RechargeContext.getInstance().getPaypalEmail());
        if (paypal != null) {
            // With min 10 and max 500, the note gets the currency symbol and both limits formatted
            // to the currency's decimals.
            note.setText(String.format(getString(R.string.paypal_note), PulsaFreeUtils.getCurrencySymbol(mActivity),
                    TextUtils.formatValue(paypal.getMinRechargeAmount(), PulsaFreeUtils.getCurrencyDecimal()),
                    TextUtils.formatValue(paypal.getMaxRechargeAmount(), PulsaFreeUtils.getCurrencyDecimal())));
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        String email = emailEdit.getText().toString().trim();
        Double amount;
        try {
            // An empty or non-numeric amount throws and becomes null, which the first check
            // rejects; forms such as "1e2" parse as 100.0.
            amount = Double.valueOf(amountEdit.getText().toString());
        } catch (NumberFormatException e) {
            amount = null;
        }
        // Only the first failing check is shown: missing option, unreadable amount or bad e-mail,
        // then above the balance, below the minimum, above the maximum; with balance 50, min 10
        // and max 500, an amount of 60 gets recharge_excess.
        if (paypal == null || amount == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(mActivity, getString(R.string.paypal_non_valid_text), Toast.LENGTH_SHORT).show();
        } else if (amount > PulsaFreeUtils.getBalance()) {
            Toast.makeText(mActivity, getString(R.string.recharge_excess), Toast.LENGTH_LONG).show();
        } else if (amount < paypal.getMinRechargeAmount()) {
            Toast.makeText(mActivity, String.format(getString(R.string.recharge_insufficient_balance), PulsaFreeUtils.getCurrencySymbol(mActivity),
                    TextUtils.formatValue(paypal.getMinRechargeAmount(), PulsaFreeUtils.getCurrencyDecimal())), Toast.LENGTH_SHORT).show();
        } else if (amount > paypal.getMaxRechargeAmount()) {
            Toast.makeText(mActivity, getString(R.string.recharge_invalid_amount), Toast.LENGTH_SHORT).show();
        } else {
            // Saved before sending so that the callback can log it as subId.
            RechargeContext.getInstance().setPaypalEmail(email);
            // The spinner is shown here; the callback dismisses it on both success and failure.
            PulsaFreeLoader.showSpinnerDialog(mActivity, false);
            // The same millisecond value goes into getSecretKey and is also sent with the request,
            // so both use one timestamp.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // Needs the option's services to list at least one circle and one operator, since the
            // first of each is used; the amount is sent as the Double that was typed.
            getEncryptedAdService().redeemPost(DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timeStamp), timeStamp,
                    "", String.valueOf(paypal.getRedeemType().intValue()), PulsaFreeUtils.getCountryCode(mActivity), getOperatorCode(),
                    paypal.getServices().getCircles().get(0).getCircleCode(), email, amount, cancelableCallback);
        }
    }

    /**
     * Called when sending and again in the callback for the response screen, so paypal must still
     * be set when the reply comes.
     */
    private String getOperatorCode() {
        Operators operator = paypal.getServices().getOperators().get(0);
        return operator.getOperatorCode();
    }

    /**
     * One wrapped Retrofit callback is shared by every request from this fragment, so onDestroy
     * can cancel it.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage responseMessage, Response response) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // A reply without a status is shown as an I/O error, because the status is needed for
            // the event name and the response screen.
            if (responseMessage == null || responseMessage.getStatus() == null) {
                Toast.makeText(mActivity, getString(R.string.http_io_err), Toast.LENGTH_LONG).show();
                return;
            }
            // Only a reply with a user message replaces the stored response and refreshes the
            // toolbar; the cast requires the host to be a MainFragmentActivity.
            if (responseMessage.getUserMessage() != null) {
                PulsaFreeUtils.writeAPIResponseMessage(responseMessage);
                MainFragmentActivity activity = (MainFragmentActivity) mActivity;
                activity.updateActionBar(activity.getToolbar(), true, responseMessage.getUserMessage());
            }
            Map<String, String> params = new HashMap<>();
            params.put("userId", PulsaFreeUtils.getUserId());
            params.put("subId", RechargeContext.getInstance().getPaypalEmail());
            // The event name is "paypal." plus the lowercased status, so status "SUCCESS" logs
            // "paypal.success".
            StatsWrapper.logEvent(mActivity, "paypal." + responseMessage.getStatus().toLowerCase(), params);

            Intent intent = new Intent(mActivity, RechargeResponseActivity.class);
            intent.putExtra("message", responseMessage.getMessage());
            intent.putExtra("operatorCode", getOperatorCode());
            intent.putExtra("status", responseMessage.getStatus());
            startActivity(intent);
        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            DialogFactory.getInstance().showErrorDialog(mActivity, PulsaFreeUtils.getErrorText(mActivity, error));
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled here so that the shared callback is not left active after the fragment is
        // destroyed.
        cancelableCallback.cancel();
    }
}
