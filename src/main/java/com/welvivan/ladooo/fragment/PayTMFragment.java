/*
 * Lets a user redeem their balance as a PayTM transfer or choose another recharge option, from the
 * redemption options a backend returns. onCreateView binds the views and starts the options
 * request. Its success callback stores the model and calls displayUI, which fills the PayTM panel
 * through setUpPayTM and the recharge list through setUpRechargeOptions. The PayTM option it picks
 * is kept in paytmRedemption, which onClick, onCheckedChanged and calculateTransferAmount all
 * read, so they depend on displayUI having found one. A transfer is checked against the balance
 * and the option's limits, then posted with the shared cancelableCallback, which reports the
 * result in a dialog.
 */
package com.welvivan.ladooo.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.PayTMFragmentActivity;
import com.welvivan.ladooo.adapter.RechargeListAdapter;
import com.welvivan.ladooo.callback.CCallback;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.recharge.RechargeModel;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.ladooo.utils.Validators;
import com.welvivan.ladooo.views.AnimationView;
import com.welvivan.ladooo.views.CustomLinearLayoutManager;
import com.welvivan.ladooo.views.RecyclerItemClickListener;
import com.welvivan.model.APIResponseMessage;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayTMFragment extends MainFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View rechargePanel;
    private View payTMPanel;
    private View mainPanel;
    private TextView emptyView;
    /**
     * The PayTM entry picked from the loaded options in displayUI; it supplies the min and max
     * limits, the operator, the circle and the redeem type, and it stays null until a response
     * with a PayTM option arrives.
     */
    private RedeemOptions paytmRedemption;
    EditText paytmEmailEdit;
    /**
     * Set in onAttach and used only to reach the support fragment manager when a recharge option
     * is tapped.
     */
    FragmentActivity fragmentActivity;
    private View amountPanel;
    EditText paytmAmountEdit;
    private CheckBox sendAllBtn;
    private TextView sendAllDesc;
    private TextView sendAllTitle;
    private View sendAllPanel;
    private TextView otherOptionsTitle;
    private TextView rechargeNote;
    private RecyclerView rechargeList;
    RechargeListAdapter adapter;
    AnimationView animationView;
    private Button transferBtn;
    private TextView paytmOrTxt;
    private TextView paytmAmountLabel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException here.
        fragmentActivity =(FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paytm, container, false);
        mainPanel = rootView.findViewById(R.id.paytm_main_panel);
        payTMPanel = rootView.findViewById(R.id.paytm_panel);
        rechargePanel = rootView.findViewById(R.id.recharge_panel);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        animationView = (AnimationView)rootView.findViewById(R.id.gif1);
        paytmEmailEdit = (EditText) rootView.findViewById(R.id.paytm_email_text);
        amountPanel = rootView.findViewById(R.id.amount_panel);
        paytmAmountLabel = (TextView) rootView.findViewById(R.id.paytm_amount_hint);
        paytmAmountEdit = (EditText) rootView.findViewById(R.id.topupAmount);
        paytmOrTxt = (TextView) rootView.findViewById(R.id.paytm_or);
        sendAllBtn = (CheckBox) rootView.findViewById(R.id.paytm_send_all);
        // The fragment is its own listener, and onCheckedChanged and onClick rely on the view
        // fields bound in this method.
        sendAllBtn.setOnCheckedChangeListener(this);
        transferBtn = (Button) rootView.findViewById(R.id.topupRechargeBtn);
        transferBtn.setOnClickListener(this);
        rechargeNote = (TextView) rootView.findViewById(R.id.rechargeNote);
        sendAllPanel = rootView.findViewById(R.id.send_all_panel);
        sendAllTitle = (TextView) rootView.findViewById(R.id.paytm_send_all_title);
        sendAllDesc = (TextView) rootView.findViewById(R.id.paytm_send_all_desc);
        // Loading starts as soon as the views are bound; the panels stay hidden until the
        // asynchronous response reaches displayUI.
        getRedemptionOptions();
        return rootView;
    }

    /**
     * One callback object is shared by every transfer request sent from onClick; both of its paths
     * dismiss the spinner that onClick shows before posting.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage responseMessage, Response response) {
            String msg = null;
            PulsaFreeLoader.dismissSpinnerDialog();
            // Any exception thrown while logging, building the dialog or updating the toolbar is
            // caught and only printed, so the user may then see nothing.
            try{
                if(responseMessage != null && responseMessage.getStatus() != null)
                {
                    PulsaFreeUtils.writeAPIResponseMessage(responseMessage);
                    String event= null;
                    // Status is matched without regard to case; any status other than success,
                    // error or pending leaves event and msg null.
                    if(responseMessage.getStatus().equalsIgnoreCase("success")) {
                        event = "paytm.success";
                        msg = Genie.getInstance().getStringValue("paytm_screen", "paytm_success",mActivity.getString(R.string.paytm_success));
                    }else if(responseMessage.getStatus().equalsIgnoreCase("error"))
                    {
                        event = "paytm.error";
                        msg = Genie.getInstance().getStringValue("paytm_screen","paytm_error",mActivity.getString(R.string.paytm_error));
                    }else if(responseMessage.getStatus().equalsIgnoreCase("pending"))
                    {
                        event = "paytm.pending";
                        msg = Genie.getInstance().getStringValue("paytm_screen","paytm_pending",mActivity.getString(R.string.paytm_pending));
                    }

                    Map<String, String> eventProps = new HashMap<>();
                    eventProps.put("userId", PulsaFreeUtils.getUserId());
                    // subId holds the PayTM id as typed, and amount holds the raw text of the
                    // amount field, which can be empty when "send all" was used.
                    eventProps.put("subId",paytmEmailEdit.getText().toString());
                    eventProps.put("amount",paytmAmountEdit.getText().toString());
                    StatsWrapper.logEvent(mActivity, event, eventProps);

                    DialogFactory.getInstance().showPayTMDialog(mActivity,msg,responseMessage.getMessage());
                    // When the response carries no user message, the message saved by
                    // PulsaFreeUtils is loaded instead so the toolbar still gets one.
                    if(responseMessage == null || (responseMessage != null && responseMessage.getUserMessage() == null)  )
                        responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
                    if(responseMessage != null)
                        ((PayTMFragmentActivity)mActivity).updateActionBar( ((PayTMFragmentActivity)mActivity).getToolbar(), true, responseMessage.getUserMessage());

                }else
                {
                    Toast.makeText(mActivity, mActivity.getString(R.string.http_io_err), Toast.LENGTH_LONG).show();
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // Only the text after the first colon of the error message is shown, or the whole
            // message when it has none.
            DialogFactory.getInstance().showErrorDialog(mActivity, PulsaFreeUtils.getErrorText(mActivity, error));
        }
    });

    /**
     * Logs the screen view, starts the loader animation and requests the redemption options for
     * this country, balance and device. On success the model is saved and shown; on failure the
     * loader is hidden and an error dialog is shown.
     */
    private void getRedemptionOptions() {
        try{
            HashMap<String, String> eventProps = new HashMap<>();
            StatsWrapper.logScreen(mActivity, "PayTMScreen",eventProps);
            animationView.setMovieResource(R.drawable.loader_img);
            String countryCode = PulsaFreeUtils.getCountryCode(mActivity);
            // One timestamp feeds both getSecretKey and the request, so the key and the timestamp
            // sent with it come from the same value.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            getRechargeService().getRedemption(countryCode,PulsaFreeUtils.getBalanceAsString(), DeviceUtils.getIdentifier(mActivity),
                    PulsaFreeUtils.getSecretKey(mActivity, timeStamp), timeStamp, new CCallback<>(new Callback<RechargeModel>() {
                @Override
                public void success(RechargeModel rechargeModel, Response response) {
                    PulsaFreeUtils.writeRechargeModel(rechargeModel);
                    displayUI(rechargeModel);
                }

                @Override
                public void failure(RetrofitError error) {
                    animationView.setVisibility(View.GONE);
                    DialogFactory.getInstance().showErrorDialog(mActivity, PulsaFreeUtils.getErrorText(mActivity, error));
                }
            }));
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Hides the loader, then shows the main panel only for a non-empty option list, otherwise the
     * empty view. The PayTM panel and the recharge panel are each shown only when their own subset
     * is found, so either one can be missing.
     */
    final void displayUI(RechargeModel rechargeModel)
    {
        animationView.setVisibility(View.GONE);
        List<RedeemOptions> redeemOptionsList = rechargeModel.getRedemptions();
        if(redeemOptionsList != null && !redeemOptionsList.isEmpty())
        {
            mainPanel.setVisibility(View.VISIBLE);
            // The full list is also stored in RechargeContext, so other screens can read it
            // without a new request.
            RechargeContext.getInstance().setRedeemOptionsList(redeemOptionsList);
            paytmRedemption = CollectionUtils.getPayTMRedemption(redeemOptionsList);
            if(paytmRedemption != null)
            {
                payTMPanel.setVisibility(View.VISIBLE);
                setUpPayTM();
            }
            List<RedeemOptions> rechargeOptions = CollectionUtils.getRechargeRedemptions(redeemOptionsList);
            // Only a null result hides the recharge panel; the code here does not check for an
            // empty list.
            if(rechargeOptions != null)
            {
                rechargePanel.setVisibility(View.VISIBLE);
                setUpRechargeOptions(rechargeOptions);
            }
        }else
        {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Genie.getInstance().getStringValue("paytm_screen","no_recharge_error_txt",mActivity.getString(R.string.paytm_no_recharge_text)));
        }
    }

    /**
     * Views are looked up through the activity rather than rootView, so this fragment's layout
     * must already be attached to the activity's window. Each text is fetched from Genie under the
     * paytm_screen key, with the local string resource passed as the third argument.
     */
    private void setUpPayTM() {
        TextView paytmTitle = (TextView) mActivity.findViewById(R.id.paytm_title);
        TextView paytmLabel = (TextView) mActivity.findViewById(R.id.paytm_recommended_title);
        TextView paytmEmailHint = (TextView) mActivity.findViewById(R.id.paytm_email_hint);
        paytmTitle.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_title_text",mActivity.getString(R.string.paytm_title_text)));
        paytmLabel.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_label_text",mActivity.getString(R.string.paytm_label_text)));
        paytmEmailHint.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_email_hint",mActivity.getString(R.string.paytm_email_hint)));
        paytmAmountLabel.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_amount_hint",mActivity.getString(R.string.paytm_amount_hint)));
        paytmOrTxt.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_or",mActivity.getString(R.string.paytm_or)));
        sendAllBtn.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_send_all",mActivity.getString(R.string.paytm_send_all)));
        transferBtn.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_trasfer_btn",mActivity.getString(R.string.paytm_trasfer_btn)));
        // The note is formatted with the currency symbol and the option's minimum amount, rounded
        // to the currency's decimal places.
        rechargeNote.setText(Genie.getInstance().getStringValue("paytm_screen","new_paytm_note", String.format(mActivity.getResources().getString(R.string.paytm_note), PulsaFreeUtils.getCurrencySymbol(mActivity),
                TextUtils.formatValue(paytmRedemption.getMinRechargeAmount(), PulsaFreeUtils.getCurrencyDecimal()))));
        // The font is read from the app's assets on every call and applied to the "send all"
        // checkbox only.
        Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "fonts/gt_medium.otf");
        sendAllBtn.setTypeface(typeface);
    }


    private void setUpRechargeOptions(List<RedeemOptions> rechargeOptions) {
        otherOptionsTitle = (TextView) mActivity.findViewById(R.id.paytm_other_options);
        rechargeList = (RecyclerView) mActivity.findViewById(R.id.rechargeOptionsList);
        otherOptionsTitle.setText(Genie.getInstance().getStringValue("paytm_screen","others_option_title",mActivity.getString(R.string.others_option_title)));
        adapter = new RechargeListAdapter(mActivity, rechargeOptions);

        // The layout manager must be set before the list can lay out the items from the adapter.
        rechargeList.setLayoutManager(new CustomLinearLayoutManager(mActivity));
        rechargeList.smoothScrollToPosition(0);
        rechargeList.setAdapter(adapter);
        rechargeList.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The tapped option opens in a RechargeFragment added on top of fragment_container
                // and put on the back stack, so Back returns here. commitAllowingStateLoss lets
                // the commit go ahead even after the activity has saved its state.
                fragmentActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.slide_in_right, R.anim.stay
                ).add(R.id.fragment_container, RechargeFragment.newInstance(adapter.getRechargeOption(position))).addToBackStack(null).commitAllowingStateLoss();

            }
        }));
    }

    /**
     * Validates the PayTM id first and then the amount. The amount checks run in order (balance,
     * minimum, maximum), and the first one that fails shows a toast and stops. Only input that
     * passes all of them is posted.
     */
    @Override
    public void onClick(View view) {
        if (view == transferBtn) {

            // The request is blocked when the PayTM mobile or e-mail is missing or not valid.
            if(Validators.validateNullValues(paytmEmailEdit.getText().toString()) || !Validators.validatePaytm(paytmEmailEdit.getText().toString())) {
                Toast.makeText(mActivity, Genie.getInstance().getStringValue("paytm_screen","paytm_non_valid_text",mActivity.getString(R.string.paytm_non_valid_text)), Toast.LENGTH_SHORT).show();
            }else
            {
                // Requires paytmRedemption to be set; text in the amount field that Double.valueOf
                // cannot parse throws NumberFormatException from here.
                Double rechargeAmount = calculateTransferAmount();

                // Only the integer parts are compared: an amount of 250.75 against a balance of
                // 250.4 gives 250 versus 250 and passes.
                if(rechargeAmount.intValue() > PulsaFreeUtils.getBalance().intValue())
                {
                    Toast.makeText(mActivity, mActivity.getString(R.string.recharge_excess), Toast.LENGTH_LONG).show();
                }else if(rechargeAmount.intValue() < paytmRedemption.getMinRechargeAmount())
                {
                    Toast.makeText(mActivity, String.format(mActivity.getString(R.string.recharge_insufficient_balance), PulsaFreeUtils.getCurrencySymbol(mActivity), String.valueOf(paytmRedemption.getMinRechargeAmount().intValue())), Toast.LENGTH_SHORT).show();
                }else if(rechargeAmount.intValue() > paytmRedemption.getMaxRechargeAmount())
                {
                    Toast.makeText(mActivity,  mActivity.getString(R.string.recharge_invalid_amount), Toast.LENGTH_SHORT).show();
                }else {
                    // The first operator and the first circle of the PayTM option are used, so
                    // each list needs at least one entry.
                    String operator = paytmRedemption.getServices().getOperators().get(0).getOperatorCode();
                    String circle = paytmRedemption.getServices().getCircles().get(0).getCircleCode();
                    PulsaFreeLoader.showSpinnerDialog(mActivity, false);
                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    // The PayTM id goes as the subscriber field and the computed amount as a
                    // Double, alongside the device id, key, timestamp, redeem type and country
                    // code.
                    getEncryptedAdService().redeemPost(DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timeStamp), timeStamp,
                            "", String.valueOf(paytmRedemption.getRedeemType().intValue()), PulsaFreeUtils.getCountryCode(mActivity), operator,
                            circle, paytmEmailEdit.getText().toString(),  rechargeAmount, cancelableCallback);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking "send all" hides the manual amount entry, and calculateTransferAmount then
        // sends the capped balance.
        if (isChecked) {
            // Checked swaps the manual amount row and the "or" text for the send-all panel and
            // moves the checkbox to the narrower left margin. Unchecking restores the amount row
            // and the wider margin.
            sendAllPanel.setVisibility(View.VISIBLE);
            amountPanel.setVisibility(View.GONE);
            paytmOrTxt.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sendAllBtn.getLayoutParams();
            lp.setMargins((int) getResources().getDimension(R.dimen.margin_large), (int) getResources().getDimension(R.dimen.margin_xlarge),
                    (int) getResources().getDimension(R.dimen.margin_large), 0);
            sendAllBtn.setLayoutParams(lp);
            sendAllBtn.setText("");
            sendAllTitle.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_send_all_title",mActivity.getString(R.string.paytm_send_all_title)));
            Double totalBalance = PulsaFreeUtils.getBalance();
            // The balance is capped at the maximum by comparing integer parts, so a balance of 620
            // with a maximum of 500 is shown as 500.
            if(totalBalance.intValue() >= paytmRedemption.getMaxRechargeAmount().intValue())
            {
                totalBalance = paytmRedemption.getMaxRechargeAmount();
            }
            // The operator's param1 goes into the description as a percentage in place of each
            // "~", with "10" used when param1 is null; for example, "5" gives "5%".
            String param1 = paytmRedemption.getServices().getOperators().get(0).getParam1() != null? paytmRedemption.getServices().getOperators().get(0).getParam1(): "10";
            sendAllDesc.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_send_all_desc",String.format("%s %s %s", PulsaFreeUtils.getCurrencySymbol(mActivity), String.valueOf(totalBalance.intValue()),
                    mActivity.getString(R.string.paytm_send_all_desc).replaceAll("~", param1 + "%"))));
            // After the cap above, this is true exactly when the balance reached the maximum, and
            // only then does the note change to the maximum-amount text.
            if(totalBalance.intValue() >= paytmRedemption.getMaxRechargeAmount().intValue())
            {
                String currencySymbol = PulsaFreeUtils.getCurrencySymbol(mActivity);
                String amount = TextUtils.formatValue(paytmRedemption.getMaxRechargeAmount(), PulsaFreeUtils.getCurrencyDecimal());
                rechargeNote.setText(Genie.getInstance().getStringValue("paytm_screen","new_paytm_max_note",String.format(mActivity.getResources().getString(R.string.paytm_max_note), currencySymbol,
                        amount)));
            }
        } else {
            sendAllPanel.setVisibility(View.GONE);
            amountPanel.setVisibility(View.VISIBLE);
            paytmOrTxt.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sendAllBtn.getLayoutParams();
            lp.setMargins((int) getResources().getDimension(R.dimen.margin_xxxlarge), (int) getResources().getDimension(R.dimen.margin_xlarge),
                    (int) getResources().getDimension(R.dimen.margin_large), 0);
            sendAllBtn.setLayoutParams(lp);
            sendAllBtn.setText(Genie.getInstance().getStringValue("paytm_screen","paytm_send_all",mActivity.getString(R.string.paytm_send_all)));

        }
    }

    // Uses the entered amount, or the balance capped at the maximum when nothing is entered.
    private Double calculateTransferAmount() {
        // param1 falls back to "0" when the operator has none, and Double.valueOf needs it to be
        // numeric text.
        String param1 = paytmRedemption.getServices().getOperators().get(0).getParam1() != null? paytmRedemption.getServices().getOperators().get(0).getParam1(): "0";
        Double topUpAmount = Double.valueOf(param1);
        // Only the maximum is truncated before both the comparison and the result: a balance of
        // 500.5 with a maximum of 500.9 is compared with 500 and yields 500.0.
        Double totalAmount = PulsaFreeUtils.getBalance() > paytmRedemption.getMaxRechargeAmount().intValue() ? Double.valueOf(paytmRedemption.getMaxRechargeAmount().intValue())  :
                Double.valueOf(PulsaFreeUtils.getBalance());
        // An entered amount wins over the computed default unless "send all" is ticked; otherwise
        // it is the balance capped at the maximum, so balance 750 and maximum 500 yields 500.0.
        Double rechargeAmount = Double.valueOf(String.valueOf(!sendAllBtn.isChecked() && !paytmAmountEdit.getText().toString().isEmpty()? paytmAmountEdit.getText().toString(): totalAmount));
        topUpAmount = rechargeAmount * topUpAmount/100;
        return rechargeAmount;
    }

    /**
     * Both lifecycle overrides only call the superclass; no state is saved or restored here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

}
