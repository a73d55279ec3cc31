/*
 * Runs a mobile recharge form. The user enters a number and picks a redeem type from radio buttons
 * built out of RechargeContext's options. The operator and circle are then looked up from the
 * number through the recharge service, or picked in TopupOperatorActivity. Plans are fetched for
 * that pair, and the recharge button either posts a redeem request for a free recharge or opens
 * CreditActivity for a paid one. Operator, circle, number, amount and productId are copied into
 * the RechargeContext singleton, and handleCreditUI reads them back whenever the redeem type is
 * set. onCreate must set redeemOptions before onCreateView runs, because initialize compares each
 * new radio button against it.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.CreditActivity;
import com.welvivan.ladooo.activity.MainActivity;
import com.welvivan.ladooo.activity.MainFragmentActivity;
import com.welvivan.ladooo.activity.PayTMFragmentActivity;
import com.welvivan.ladooo.activity.TopUpPlansFragmentActivity;
import com.welvivan.ladooo.activity.TopupOperatorActivity;
import com.welvivan.ladooo.callback.CCallback;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.recharge.Circles;
import com.welvivan.ladooo.recharge.Operators;
import com.welvivan.ladooo.recharge.Plans;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeConstants;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.ladooo.utils.Validators;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.MobileNumberInfo;
import com.welvivan.model.UserMessage;
import com.mitazo.Genie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One onClick handles the PayTM image, contact button, operator text and recharge button by
 * comparing the view reference. The amount field and plans link are also registered with this
 * listener, but onClick matches neither of them. Once plans load, the plans link gets its own
 * listener.
 */
public class RechargeFragment extends MainFragment implements View.OnClickListener {

	/**
	 * Currently selected redeem option. Setting it through setRedeemOptions also replaces
	 * operatorsCircles with that option's map.
	 */
	private RedeemOptions redeemOptions;
	private Circles circle;
	/**
	 * Stays null until a number lookup or the operator picker supplies one. The recharge button
	 * refuses to proceed while it is null, and updateAnalytics dereferences it.
	 */
	private Operators operator;
	/**
	 * Raw map keyed as operatorId + "_" + circleId. updateOperatorPlans treats a value of "0" as a
	 * blocked pair and shows a note instead of loading plans.
	 */
	private Map operatorsCircles;
	TextView operatorTxt;
	private RadioGroup redeemTypeGroup;
	private RadioGroup paymentGroup;
	private EditText rechargeAmt;
	private TextView rechargeBtn;
	TextView plansBtnTxt;
	private RadioButton radioFree;
	ProgressBar progressbar;
	private RadioButton radioPaid;
	private ImageButton contactBtn;	
	EditText mobileNoTxt;
	TextView rechargeNote;
	private View paymentView;
	/**
	 * Comes from the plans screen's result or is restored from RechargeContext. It is sent with
	 * the redeem request and to CreditActivity, and stays null when the amount is typed by hand.
	 */
	private String productId;
	/**
	 * Last plans response; showNote prefers its error message over the suggested-amount text.
	 */
	private Plans plans;
	Activity mActivity;
	private ImageView paytmImg;
	
	/*Start: Country Specific fields */
	private final int PICK_CONTACT = 2;
	private TextView currencyCodeTxt;
	private TextView countryPrefixTxt;
		
	
	/**
	 * Stores the option under "rechargeOption", the same key onCreate reads back.
	 */
	public static RechargeFragment newInstance(RedeemOptions rechargeOption) {
		RechargeFragment fragment = new RechargeFragment();
		Bundle args = new Bundle();
		args.putSerializable("rechargeOption", rechargeOption);
		fragment.setArguments(args);
		return fragment;
	}

	public RechargeFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getArguments()!=null){
			setRedeemOptions((RedeemOptions) getArguments().getSerializable("rechargeOption"));
		} else {
			setRedeemOptions(CollectionUtils.getRechargeByRedeemType(1));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge, container, false);
		
		redeemTypeGroup = (RadioGroup) view.findViewById(R.id.recharge_type_radio_group);
		
		contactBtn = (ImageButton) view.findViewById(R.id.topupContactButton);
		contactBtn.setOnClickListener(this);
		
		contactBtn = (ImageButton) view.findViewById(R.id.topupContactButton);
		contactBtn.setOnClickListener(this);

		countryPrefixTxt = (TextView) view.findViewById(R.id.topupCountryPrefix);

		
		mobileNoTxt = (EditText) view.findViewById(R.id.topupPhoneNumTxt);
		progressbar = (ProgressBar) view.findViewById(R.id.pbar);			
		operatorTxt = (TextView) view.findViewById(R.id.topupMobileOperator);
		operatorTxt.setOnClickListener(this);
		
		currencyCodeTxt = (TextView) view.findViewById(R.id.topupCurrencyCodeTxt);

		
		rechargeAmt = (EditText) view.findViewById(R.id.topupAmount);
		rechargeAmt.setOnClickListener(this);
		plansBtnTxt = (TextView) view.findViewById(R.id.topupPlansTxt);
		plansBtnTxt.setOnClickListener(this);
		paymentView = view.findViewById(R.id.payment_enabled_view);
		paymentGroup = (RadioGroup) view.findViewById(R.id.payment_radio_group);
		radioFree = (RadioButton) view.findViewById(R.id.payment_free);
		radioPaid = (RadioButton) view.findViewById(R.id.payment_paid);
		
		rechargeBtn = (TextView) view.findViewById(R.id.topupRechargeBtn);
		rechargeBtn.setOnClickListener(this);
		rechargeNote = (TextView) view.findViewById(R.id.rechargeNote);
		
		paytmImg = (ImageView) view.findViewById(R.id.paytmImg);
		paytmImg.setOnClickListener(this);
		
		initialize();
		
		return view;
	}
	
	/**
	 * Everything sits in one try, so an exception at any step is printed and every later step is
	 * skipped, including the listener registrations below.
	 */
	private void  initialize(){
		try{
			String plansTxt = Genie
				.getInstance().getStringValue(
										"recharge_screen",
										"recharge_plans_title",
										mActivity.getString(R.string.plans_browse_txt));
			SpannableString content = new SpannableString(plansTxt);
			// The underline span covers the whole string, from 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, plansTxt.length(), 0);
			plansBtnTxt.setText(content);
			
			Typeface fontTypeface = Typeface.createFromAsset(mActivity.getAssets(),
					"fonts/gt_medium.otf");
			radioPaid.setTypeface(fontTypeface);
			radioFree.setTypeface(fontTypeface);
			radioPaid.setText(Genie.getInstance().getStringValue("recharge_screen", "payment_paid_option", mActivity.getString(R.string.payment_option_paid)));
			radioFree.setText(Genie.getInstance().getStringValue("recharge_screen", "payment_free_option", mActivity.getString(R.string.payment_option_free)));
			
			/*Start: Country Specific Fields*/
			currencyCodeTxt.setText(PulsaFreeUtils.getCurrencySymbol(mActivity));
			countryPrefixTxt.setText(PulsaFreeUtils.getCountryPrefix(mActivity));
			
			// Only options whose category is "recharge" become buttons. Each button's id is the
			// redeem type, so the checked id in the group listener maps straight back through
			// getRechargeByRedeemType.
			List<RedeemOptions> redeemOptionsList = RechargeContext.getInstance().getRedeemOptionsList();

			if (redeemOptionsList != null && !redeemOptionsList.isEmpty()) {
				RedeemOptions option;

				for (int i=0; i<redeemOptionsList.size(); i++) {
					
					option = redeemOptionsList.get(i);
					
					if (option.getCategory().equalsIgnoreCase("recharge")) {
						
						RadioButton radioButton = new  RadioButton(mActivity);
						radioButton.setId(option.getRedeemType().intValue());
						radioButton.setText(option.getRedeemName());
						radioButton.setButtonDrawable(R.drawable.wallet_radio_selector);
						radioButton.setTypeface(fontTypeface);
						radioButton.setTextSize(15);
						radioButton.setTextColor(Color.BLACK);
						radioButton.setPadding((int) mActivity.getResources().getDimension(R.dimen.padding_small),0,(int) mActivity.getResources().getDimension(R.dimen.padding_large),0);
						// This uses the list index, so a button gets margins whenever it is not
						// the list's first entry, even if earlier entries were skipped as
						// non-recharge.
						if( i > 0) {
							RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
							params.setMargins((int) mActivity.getResources().getDimension(R.dimen.margin_large), 0,(int) mActivity.getResources().getDimension(R.dimen.margin_xlarge), 0);
							radioButton.setLayoutParams(params);
						}
						redeemTypeGroup.addView(radioButton);
						
						// The matching button is checked here, before the group listener below is
						// attached. That is why handleCreditUI is called directly instead of
						// through onCheckedChanged.
						if (getRedeemOptions() != null) {
							if (getRedeemOptions().getRedeemType() == radioButton.getId()) {
								radioButton.setChecked(true);
								handleCreditUI(option);
							}
						}
					}
				}
			}
			
			// Switching the redeem type resets operator, circle and the pair map and rebuilds the
			// form for the new option.
			redeemTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RedeemOptions option = CollectionUtils.getRechargeByRedeemType(checkedId);
					handleCreditUI(option);
				}
			});	
			
			// Switching between free and paid only refreshes the note; it does not reset operator
			// or plans.
			paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					showNote();
				}
			});
	
			// A lookup runs only while the free option is checked. For "IN", "9876543210" (10
			// characters) triggers it and an 11th character does not. For "ID", 9 characters
			// trigger it, and so does every later keystroke, since the rule is 9 or more. The
			// length counts spaces, while the request strips them.
			mobileNoTxt.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					if ((radioFree.isChecked() && PulsaFreeUtils.getCountryCode(mActivity).equalsIgnoreCase("IN") 
									&& mobileNoTxt.getText().toString().length() == 10) 
							|| (radioFree.isChecked() && PulsaFreeUtils.getCountryCode(mActivity).equalsIgnoreCase("ID") 
							&& mobileNoTxt.getText().toString().length() >= 9 )) {
						getMobileNoInfo();
					} else {
						// Any other text clears the operator and circle. Outside redeem type 2 it
						// also hides the operator text and disables the plans link, so the
						// recharge button's operator check fails until a new lookup succeeds.
						setOperator(null);
						setCircle(null);
						
						if (getRedeemOptions() != null) {
							if (getRedeemOptions().getRedeemType() != 2) {
								operatorTxt.setVisibility(TextView.GONE);
								plansBtnTxt.setEnabled(Boolean.FALSE);
								showNote();
							}
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			rechargeAmt.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					// Strips a pasted currency symbol. The setText re-enters this callback, but
					// the second pass finds no symbol, so the recursion stops after one round.
					if (rechargeAmt.getText().toString().contains(PulsaFreeUtils.getCurrencySymbol(mActivity))) {
						rechargeAmt.setText(rechargeAmt.getText().toString().replace(PulsaFreeUtils.getCurrencySymbol(mActivity), ""));
					}
				}
			});

						
		} catch(Exception e){
			e.printStackTrace();
		}	
	}
	

	
	/**
	 * Rebuilds the form for a redeem type. It resets operator state, persists the option, locks
	 * the amount and hides the plans link and operator text. It then restores the number and
	 * amount from RechargeContext and adapts the input for type 2, which becomes a manual
	 * subscriber-id form.
	 */
	final void handleCreditUI(RedeemOptions option) {
		try {
			//Reinitializing new operators, circle & operatorsCircles
			setOperator(null);
			setCircle(null);
			setOperatorsCircles(null);

			//Reinitializing recharge options
			setRedeemOptions(option);
			// Stored in the singleton too, so other screens reading RechargeContext see the same
			// selected option.
			RechargeContext.getInstance().setRedeemOptions(option);
			
			if (Validators.nullSafe(option.getPayment())) {
				paymentView.setVisibility(View.VISIBLE);
			} else {
				paymentView.setVisibility(View.GONE);
			}
			
			//Start: Enable/disable UI based on selected recharge type
			showNote();
			
			plansBtnTxt.setVisibility(TextView.GONE);
			operatorTxt.setVisibility(TextView.GONE);
			// The amount stays read-only until a plans response or the type 2 branch opens it
			// again.
			rechargeAmt.setFocusable(false);
			rechargeAmt.setFocusableInTouchMode(false);
			
			String mobileNo = RechargeContext.getInstance().getMobileNo();

			// setText here also runs the number watcher, which can start its own lookup when the
			// free option is checked and the length matches.
			if (mobileNo != null && !mobileNo.isEmpty()) {
				mobileNo = Validators.formatMobileNumber(mobileNo);
				mobileNoTxt.setText(mobileNo);
				
				Operators operator = RechargeContext.getInstance().getOperators();
				if (operator != null) {
					Circles circle = RechargeContext.getInstance().getCircle();
					// A stored operator skips the network lookup; the circle may be null, and
					// updateOperatorPlans handles that.
					updateOperatorPlans(operator, circle);
				} else {
					getMobileNoInfo();
				}
			}
			
			String amount = RechargeContext.getInstance().getAmount();
			
			// productId is restored only together with a stored amount, keeping the pair saved
			// after the plans screen consistent.
			if (amount != null) {
				rechargeAmt.setText(amount);
				productId = RechargeContext.getInstance().getProductId();
			}
			
			String hintInput = option.getRedeemType()==2?mActivity.getString(R.string.subscriber_id_txt)
									:mActivity.getString(R.string.phone_number_hint);
			
			mobileNoTxt.setHint(hintInput);
			
			// Redeem type 2 hides the prefix and contact picker, because a subscriber id is not a
			// phone number.
			int contactBtnVisiblity = option.getRedeemType()==2?View.GONE:View.VISIBLE;
			countryPrefixTxt.setVisibility(contactBtnVisiblity);
			
			Boolean contactBtnClickable = option.getRedeemType()==2?false:true;
			contactBtn.setClickable(contactBtnClickable);		
			contactBtn.setVisibility(contactBtnVisiblity);
			
			// setRedeemOptions already ran above, so the watcher fired by clearing the text sees
			// type 2 and leaves the operator text and plans link alone.
			if (option.getRedeemType() == 2) {
				mobileNoTxt.setText("");
				
				operatorTxt.setVisibility(TextView.VISIBLE);
				operatorTxt.setText(Genie.getInstance().getStringValue(
										"recharge_details", 
										"recharge_operator_hint", 
										mActivity.getString(R.string.topup_select_mobile_operator_txt)));
				
				rechargeAmt.setFocusable(true);
				rechargeAmt.setFocusableInTouchMode(true);
				rechargeAmt.setEnabled(true);
				plansBtnTxt.setVisibility(TextView.VISIBLE);

				plansBtnTxt.setEnabled(Boolean.FALSE);
				plansBtnTxt.setTextColor(Color.parseColor("#919096"));
				plansBtnTxt.setText(Genie.getInstance()
											.getStringValue("recharge_details", 
														"recharge_no_plans_txt", 
														mActivity.getString(R.string.no_plan_txt)));
			} else if (getOperator() == null && ((PulsaFreeUtils.getCountryCode(mActivity).equalsIgnoreCase("IN") 
						&& mobileNoTxt.getText().toString().length() == 10)
					|| (PulsaFreeUtils.getCountryCode(mActivity).equalsIgnoreCase("ID")
						 	&& mobileNoTxt.getText().toString().length() >= 9))) {
					getMobileNoInfo();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the keyboard and shows the spinner, then asks the recharge service which operator and
	 * circle own the number. The secret key is derived from the same timestamp that is sent with
	 * it. Only a "success" status whose operator id and non-empty circle id both resolve reaches
	 * updateOperatorPlans; otherwise the spinner just disappears.
	 */
	final void getMobileNoInfo() {
		try{
			operatorTxt.setVisibility(TextView.GONE);
			progressbar.setVisibility(ProgressBar.VISIBLE);

			
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(mActivity.getCurrentFocus()!=null && mActivity.getCurrentFocus().getWindowToken()!=null){
				imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			// One timestamp feeds both the secret key and the timestamp argument, so they always
			// match.
			String timeStamp = String.valueOf(System.currentTimeMillis());
			getRechargeService().getMobileNoInfo(	PulsaFreeUtils.getCountryCode(mActivity),
													mobileNoTxt.getText().toString().replaceAll("\\s+", ""),
													String.valueOf(getRedeemOptions().getRedeemType().intValue()),
													DeviceUtils.getIdentifier(mActivity),
													PulsaFreeUtils.getSecretKey(mActivity, timeStamp),
													timeStamp,
													new CCallback<MobileNumberInfo>(new Callback<MobileNumberInfo>(){

														// On network failure the operator text is shown
														// again, letting the user open TopupOperatorActivity
														// by tapping it.
														@Override
														public void failure(RetrofitError error) {
															progressbar.setVisibility(ProgressBar.GONE);
															rechargeNote.setVisibility(TextView.VISIBLE);
															rechargeNote.setText(Genie.getInstance()
																	.getStringValue("common", 
																			"network_error_msg", 
																			mActivity.getString(R.string.network_error_txt)));
															operatorTxt.setVisibility(TextView.VISIBLE);

														}

														@Override
														public void success(MobileNumberInfo numberInfo, Response response) {
															progressbar.setVisibility(ProgressBar.GONE);
															if (numberInfo != null) {
																if ("success".equalsIgnoreCase(numberInfo.getSts())) {

																	if (numberInfo.getOparatorId() != null && !numberInfo.getOparatorId().isEmpty()) {
																		Operators operator = CollectionUtils.getOperatorMap()
																				.get(numberInfo.getOparatorId());
																		if(operator != null) {
																			if (numberInfo.getOpeartorCircle() != null
																					&& !numberInfo.getOpeartorCircle().isEmpty()) {
																				// The circle may map to null; updateOperatorPlans
																				// accepts a null circle and keeps the previous one.
																				Circles circle = CollectionUtils.getCircleMap().get(numberInfo.getOpeartorCircle());
																				updateOperatorPlans(operator, circle);
																			}
																		}
																	}

																}
															}
														}
													}));
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests plans for the operator and circle along with the user's balance. A failed call
	 * passes null, which handlePlansResponse ignores, so the form keeps its current state.
	 */
	final void updatePopularPlans(String operatorId, String circleId) {
		
		String timeStamp = String.valueOf(System.currentTimeMillis());
		getRechargeService().getPlans(
											PulsaFreeUtils.getCountryCode(mActivity),
											circleId,
											operatorId,
											PulsaFreeUtils.getBalanceAsString(),
											DeviceUtils.getIdentifier(mActivity),
											PulsaFreeUtils.getSecretKey(mActivity, timeStamp),
											timeStamp,
											new CCallback<Plans>(new Callback<Plans>() {

											@Override
											public void failure(RetrofitError error) {
												handlePlansResponse(null);
											}

											@Override
											public void success(Plans plans, Response response) {
												handlePlansResponse(plans);
											}
										}));
	}

	/**
	 * Picks the UI from the plans status. On "success" it shows plans. On "error" with the free
	 * option, a balance below the suggested amount locks the amount, e.g. balance 40 with
	 * suggestion 50 locks it, while balance 60 falls through to showing plans. Any other status
	 * shows the no-plans text and opens the amount only when enable is true.
	 */
	final void handlePlansResponse(Plans plans) {
		
		if(plans == null) {
			return ;
		}
		try {
			// Stored first so that showNote and handleSuccessResponse, which read the field, see
			// this response.
			setPlans(plans);
			Boolean amountFlag = plans.getEnable();
			
			int suggestedAmt= plans.getSuggestedAmount();

			Boolean paymentType =getPaymentType();
			if (plans!=null && plans.getStatus()!=null && plans.getStatus().equalsIgnoreCase("success")) {
				handleSuccessResponse();
			} else if (plans!=null && plans.getStatus()!=null && plans.getStatus().equalsIgnoreCase("error")) {
				//Error Scenario
				if (!paymentType) {
					if (PulsaFreeUtils.getBalance() < suggestedAmt ) {
						plansBtnTxt.setVisibility(TextView.GONE);
						rechargeNote.setVisibility(TextView.VISIBLE);
						showNote();
						rechargeAmt.setFocusableInTouchMode(false);
						rechargeAmt.setEnabled(false);
					} else {
						handleSuccessResponse();
					}
				} else {
					handleSuccessResponse();
				}	
				// Runs after either error branch, so the note reflects the plans error message
				// when one is present.
				showNote();
			} else {
				showNote();
				plansBtnTxt.setVisibility(TextView.VISIBLE);
				plansBtnTxt.setEnabled(Boolean.FALSE);
				plansBtnTxt.setTextColor(Color.parseColor("#919096"));
				plansBtnTxt.setText(Genie.getInstance()
						.getStringValue("recharge_details", 
								"recharge_no_plans_txt", 
								mActivity.getString(R.string.no_plan_txt)));
				if(amountFlag != null && amountFlag ){
					rechargeAmt.setEnabled(true);
					rechargeAmt.setInputType(InputType.TYPE_CLASS_PHONE);
					rechargeAmt.setFocusableInTouchMode(true);
				}else{
					rechargeAmt.setFocusableInTouchMode(false);
					rechargeAmt.setEnabled(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the stored plans field, so setPlans must run first. When plans exist, the link opens
	 * TopUpPlansFragmentActivity (with the plans) with request 1990, and onActivityResult reads the amount and productId back.
	 */
	private void handleSuccessResponse() {

		try {
			Plans plans = getPlans();

			if (Validators.nullSafe(plans.getPlans())) {
				plansBtnTxt.setEnabled(Boolean.TRUE);
				plansBtnTxt.setVisibility(TextView.VISIBLE);
				plansBtnTxt.setTextColor(Color.parseColor("#0069cf"));
				
				String plansTxt = Genie.getInstance().getStringValue("recharge_screen", "recharge_plans_title", mActivity.getString(R.string.plans_browse_txt));

				SpannableString content = new SpannableString(plansTxt);
				content.setSpan(new UnderlineSpan(), 0, plansTxt.length(), 0);
				
				plansBtnTxt.setText(content);
				// Replaces the fragment-wide listener set in onCreateView. The click captures this
				// response's plans, and each later response installs a fresh listener.
				plansBtnTxt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mActivity, TopUpPlansFragmentActivity.class);
						intent.putExtra("plans", plans);
						startActivityForResult(intent, 1990);
						mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});

			} else {
				plansBtnTxt.setVisibility(TextView.VISIBLE);
				plansBtnTxt.setEnabled(Boolean.FALSE);
				plansBtnTxt.setTextColor(Color.parseColor("#919096"));
				plansBtnTxt.setText(Genie.getInstance()
									.getStringValue("recharge_details", 
												"recharge_no_plans_txt",
												mActivity.getString(R.string.no_plan_txt)));
				
				// Same rule as the fallback branch in handlePlansResponse: a null or false enable
				// locks the amount field.
				if(plans.getEnable()!=null && plans.getEnable()){
					rechargeAmt.setEnabled(true);
					rechargeAmt.setInputType(InputType.TYPE_CLASS_PHONE);
					rechargeAmt.setFocusableInTouchMode(true);
				}else{
					rechargeAmt.setFocusableInTouchMode(false);
					rechargeAmt.setEnabled(false);
				}
			}
			showNote();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Only the free option shows a note. It is the plans error message if one exists; otherwise it
	 * is the suggested-amount text built from the currency symbol and the option's minimum,
	 * formatted with the currency's decimals. The paid option hides the note.
	 */
	final void showNote() {
		
		try {
			if (!getPaymentType()) {	
				rechargeNote.setVisibility(TextView.VISIBLE);
				if ((getPlans() != null) && getPlans().getErrorMsg() != null) {
					rechargeNote.setText(getPlans().getErrorMsg());	
				} else {
					String suggestAmountTxt = 
							String.format(getResources()
									.getString(R.string.suggestedAmoutNote),
									PulsaFreeUtils.getCurrencySymbol(mActivity),
									TextUtils.formatValue(redeemOptions.getMinRechargeAmount(),
											PulsaFreeUtils.getCurrencyDecimal()));

					rechargeNote.setText(suggestAmountTxt);
				}
			} else {
				rechargeNote.setVisibility(TextView.GONE);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(paytmImg == v){
			// The redeem type for the PayTM screen comes from Genie, with 7 passed as the fallback
			// argument. That option travels to PayTMFragmentActivity as "redeemOptions".
			int type = Genie.getInstance().getIntegerValue("paytm_screen", "paytm_type", 7);
			
			RedeemOptions rechargeByRedeemType = CollectionUtils.getRechargeByRedeemType(type);

			Intent intent = new Intent(mActivity, PayTMFragmentActivity.class);
			
			intent.putExtra("redeemOptions", rechargeByRedeemType);

			startActivity(intent);
		} 
		else if(contactBtn == v){
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
		} else if(operatorTxt == v){
			String mobileNo = mobileNoTxt.getText().toString();

			if(mobileNo!=null){
				// The whitespace-stripped number is saved before the picker opens so
				// handleCreditUI can restore it afterwards.
				RechargeContext.getInstance().setMobileNo(mobileNo.replaceAll("\\s+", ""));

				Intent intent = new Intent(mActivity, TopupOperatorActivity.class);
				// The transition is applied before startActivityForResult, unlike the plans link,
				// which applies it after starting.
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				startActivityForResult(intent, 2009);
			}

		} else if(rechargeBtn == v){
			try {
				// Get all of the required values
				
				String mobileNo = mobileNoTxt.getText().toString();
				String amount = rechargeAmt.getText().toString();
				// Needs an operator and a non-empty amount; the paid option skips the amount
				// checks and goes to CreditActivity. For free, checks run in order: above balance
				// (a null balance counts as 0), above the maximum, below the minimum. For example,
				// with minimum 10 and amount "5", the third toast shows the minimum as 10. A
				// non-numeric amount throws from parseDouble and is only printed.
				if (!(mobileNo == null) && !(getOperator() == null) && amount.length()>0) {
					Boolean paymentType = getPaymentType();						
					
					if (!paymentType &&
							Double.parseDouble(rechargeAmt.getText().toString()) > ((PulsaFreeUtils.getBalance() != null) ? PulsaFreeUtils.getBalance() : 0)) {
						// Show Toast message on amount validations failures
						Toast.makeText(mActivity, 
								mActivity.getString(R.string.recharge_excess) , 
								Toast.LENGTH_SHORT).show();
					} else if (!paymentType &&
								getRedeemOptions() != null &&
									Double.parseDouble(rechargeAmt.getText().toString()) > getRedeemOptions().getMaxRechargeAmount()) {
						String maxAmountTxt = mActivity.getString(R.string.recharge_invalid_amount);
						
						Toast.makeText(mActivity, 
								maxAmountTxt , 
								Toast.LENGTH_SHORT).show();
						
					} else if (!paymentType &&
							getRedeemOptions() != null &&
								Double.parseDouble(rechargeAmt.getText().toString()) < redeemOptions.getMinRechargeAmount()) {
						String minAmountTxt = String.format(mActivity.getString(R.string.recharge_insufficient_balance), PulsaFreeUtils.getCurrencySymbol(mActivity), String.valueOf(redeemOptions.getMinRechargeAmount().intValue()));
						
						Toast.makeText(mActivity, 
								minAmountTxt , 
								Toast.LENGTH_SHORT).show();
					}
					else {
						redeemAmount(paymentType,mobileNo,amount);
					}
				} else {
					String toastTxt = getString(R.string.recharge_invalid_info_txt);
					Toast.makeText(mActivity, toastTxt, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}	
	
	/**
	 * Free recharges post straight to the encrypted ad service with a blocking spinner and handle
	 * the outcome in cancelableCallback. Paid recharges pass the same values to CreditActivity
	 * instead.
	 */
	private void redeemAmount(Boolean paymentType, String mobileNo, String amount) {
		
		try {
			// The same whitespace-stripped number is saved in RechargeContext and sent, so a
			// restored form shows what was charged.
			mobileNo = mobileNo.replaceAll("\\s+", "");
			
			RechargeContext.getInstance().setMobileNo(mobileNo);
			
			String timeStamp = String.valueOf(System.currentTimeMillis());
			double amt = Double.valueOf(amount);
			// Circle is optional; a lookup without a circle sends a null circle code.
			String circleCode = getCircle() == null ? null : getCircle().getCircleCode();
			
			if(!paymentType){
				PulsaFreeLoader
				.showSpinnerDialog(mActivity, true);
				getEncryptedAdService().redeemPost(DeviceUtils.getIdentifier(mActivity),
						PulsaFreeUtils.getSecretKey(mActivity,timeStamp), 
						timeStamp, productId, 
						String.valueOf(getRedeemOptions().getRedeemType().intValue()), 
						PulsaFreeUtils.getCountryCode(mActivity), 
						getOperator().getOperatorCode(), 
						circleCode, 
						mobileNo, 
						amt,
						cancelableCallback);
			} else {
				
				Intent creditActivity = new Intent(mActivity, CreditActivity.class);
	
				creditActivity.putExtra("mobileNo", mobileNo);
				creditActivity.putExtra("amount", amt);
				creditActivity.putExtra("operator", getOperator());
				creditActivity.putExtra("circle", getCircle());
				creditActivity.putExtra("productId", productId);
				creditActivity.putExtra("redeemOption", getRedeemOptions());
				startActivity(creditActivity);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A non-null message updates the host's action bar (PayTMFragmentActivity or
	 * WalletFragmentActivity). The operator must be non-null.
	 */
	final void updateAnalytics(UserMessage uMsg, String eventAction){
		
		if(uMsg != null){
			((MainFragmentActivity)mActivity).updateActionBar(((MainFragmentActivity)mActivity).getToolbar(), true, uMsg);
		}
		
		// Values are read from the views when the callback fires, so they reflect the form at that
		// moment, and subId keeps any spaces typed.
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("userId", PulsaFreeUtils.getUserId());
		eventMap.put("subId", mobileNoTxt.getText().toString());
		eventMap.put("operator", getOperator().getOperatorCode());
		eventMap.put("amount", rechargeAmt.getText().toString());

		StatsWrapper.logEvent(mActivity, eventAction, eventMap);
	}
	
	/**
	 * Shared callback for every free redeem post; both paths dismiss the spinner first. On success
	 * it toasts the server message or a fallback and logs analytics. Only when bonusPoints is null
	 * does it deduct the amount from the balance. Then it either shows StatusFragment inside
	 * MainActivity, flagging redeem type 2, or finishes the host activity with RESULT_OK.
	 */
	CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<APIResponseMessage>(
			new Callback<APIResponseMessage>() {

				@Override
				public void failure(RetrofitError error) {
					PulsaFreeLoader.dismissSpinnerDialog();

					updateAnalytics(null, PulsaFreeConstants.EVENT_NETWORK_ERROR);
				}

				@Override
				public void success(APIResponseMessage response, Response rawResponse) {
					PulsaFreeLoader.dismissSpinnerDialog();

					if (response != null) {
						
						Toast.makeText(mActivity, 
							response.getMessage() != null ? response.getMessage() 
									: mActivity.getString(R.string.toast_network_error), 
							Toast.LENGTH_SHORT).show();
						
						updateAnalytics(response.getUserMessage(), PulsaFreeConstants.EVENT_RECHARGE);

						if (response.isSuccess()) {
							
							if(PulsaFreeUtils.bonusPoints()==null){
								// The deducted amount is re-read from the field, not the value
								// that was sent.
								PulsaFreeUtils.deductBalance(Double.valueOf(rechargeAmt.getText().toString()));
							}
							if (mActivity instanceof MainActivity) {
								StatusFragment statusFragment = StatusFragment
										.newInstance(response.getRequestId(), false, getOperator(), getRedeemOptions().getRedeemType() == 2);
								PulsaFreeUtils.commitFragment(mActivity, R.id.container,statusFragment, true);
							} else {
								mActivity.setResult(Activity.RESULT_OK);
								mActivity.finish();
							}
						}
						
					} else {
						
						Toast.makeText(mActivity, 
								mActivity.getString(R.string.toast_network_error), 
								Toast.LENGTH_SHORT).show();
						updateAnalytics(null, PulsaFreeConstants.EVENT_NETWORK_ERROR);
					}
				}
			});
	
	
	/**
	 * Records the operator, and the circle when one is given, both locally and in RechargeContext.
	 * It then checks for blocks in order: operator status "0", circle status "0", then the pair
	 * map value "0" under a key like "12_5" for operator 12 and circle 5. Each block shows a note
	 * with "~" replaced by the name. Only the unblocked branch shows the underlined operator name
	 * and, outside redeem type 2, requests plans.
	 */
	private void updateOperatorPlans(Operators operator, Circles circle) {
		operatorTxt.setVisibility(TextView.VISIBLE);	
		
		setOperator(operator);
		RechargeContext.getInstance().setOperators(operator);
		
		if (circle != null) {
			setCircle(circle);
			RechargeContext.getInstance().setCircle(circle);
		}
		
		if ("0".equalsIgnoreCase(operator.getOperatorStatus())){
			rechargeNote.setText(Genie
									.getInstance()
									.getStringValue("recharge_screen", 
											"recharge_operator_status", 
											mActivity.getString(R.string.recharge_operator_status))
					.replaceAll("~", operator.getOperatorDisplayName()));
			
		} else if ((circle != null) && ("0".equalsIgnoreCase(circle.getCircleStatus()))) {
			rechargeNote.setText(Genie
									.getInstance()
									.getStringValue("recharge_screen", 
											"recharge_circle_status", 
											mActivity.getString(R.string.recharge_circle_status))
					.replaceAll("~", circle.getCircleDisplayName()));
		} else if((circle != null) && (getOperatorsCircles() != null) 
				&& (getOperatorsCircles().get(operator.getOperatorId() + "_" + circle.getCircleId()) != null)   
				&& ("0".equals(getOperatorsCircles().get(operator.getOperatorId() + "_" + circle.getCircleId())))) {

			rechargeNote.setText(Genie
			.getInstance()
			.getStringValue("recharge_screen", 
					"recharge_operator_circle_status", 
					mActivity.getString(R.string.operator_error_txt))
					.replaceAll("~", String.format("%s %s", operator.getOperatorDisplayName(), circle.getCircleDisplayName())));
			
		} else {
			String operatorNameTxt = operator.getOperatorDisplayName();
			
			SpannableString content = new SpannableString(operatorNameTxt);
			content.setSpan(new UnderlineSpan(), 0, operatorNameTxt.length(), 0);
			
			operatorTxt.setText(content);
			// The request reads the circle field, not the argument, so a null argument reuses
			// whatever circle was set before.
			String circleId = getCircle() == null ? null : getCircle().getCircleId(); 
			if (getRedeemOptions() != null && getRedeemOptions().getRedeemType() != 2) {
				updatePopularPlans(operator.getOperatorId(), circleId);
			}
		}
	}
	

	/*
	 * Setter & Getter Methods
	 */
	
	public RedeemOptions getRedeemOptions() {
		return redeemOptions;
	}

	/**
	 * The option must be non-null and have services, since the pair map is read from them
	 * immediately.
	 */
	public void setRedeemOptions(RedeemOptions redeemOptions) {
		this.redeemOptions = redeemOptions;
		setOperatorsCircles(redeemOptions.getServices().getOperatorCirclesMap());
	}

	public Circles getCircle() {
		return circle;
	}

	public void setCircle(Circles circle) {
		this.circle = circle;
	}

	public Map getOperatorsCircles() {
		return operatorsCircles;
	}

	public void setOperatorsCircles(Map operatorsCircles) {
		this.operatorsCircles = operatorsCircles;
	}

	public Operators getOperator() {
		return operator;
	}

	public void setOperator(Operators operator) {
		this.operator = operator;
	}
	
	public void setPlans(Plans plans) {
		this.plans = plans;
	}
	public Plans getPlans() {
		return plans;
	}
	
	/**
	 * True only when the paid radio is checked. With neither button checked the form behaves as
	 * free.
	 */
	private Boolean getPaymentType() {
		return radioPaid.isChecked();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {

			// The picked contact's phone rows are collected. More than one number opens a chooser
			// dialog; exactly one is formatted and placed in the number field, which also runs the
			// number watcher.
			if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {

				Uri contactUri = data.getData();
				Cursor cursor = mActivity.getContentResolver().query(contactUri, null, null, null, null);
				ArrayList<String> arrayListMobileNo = new ArrayList<String>();
				while (cursor.moveToNext()) {
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					
					if ((Integer.parseInt(hasPhone) > 0)) {
						Cursor mCursorPhone = mActivity.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
						while (mCursorPhone.moveToNext()) {
							
							String contactNumber=mCursorPhone.getString(mCursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							arrayListMobileNo.add(contactNumber);
						}
						
						if(mCursorPhone.getCount()>1){
							showContacts(arrayListMobileNo);
						}else{
							mobileNoTxt.setText(Validators.formatMobileNumber(arrayListMobileNo.get(0)));
						}
						
						mCursorPhone.close();
					}
				}
				cursor.close();
			} else if (requestCode == 2009 && resultCode == Activity.RESULT_OK){
				// TopupOperatorActivity returns the operator and circle under these extra keys;
				// they are applied through the same path as a network lookup.
				Operators operator = (Operators) data.getExtras().get("operator");
				Circles circle =  (Circles) data.getExtras().get("circle");

				updateOperatorPlans(operator, circle);

			} else if(requestCode == 1990 && resultCode == Activity.RESULT_OK) {
				// 1990 is the TopUpPlansFragmentActivity request. The amount and productId are stored together,
				// so handleCreditUI can restore the pair later.
				String amount = (String) data.getExtras().get("amount");
				String productId = (String) data.getExtras().get("productId");

				rechargeAmt.setText(amount);
				this.productId = productId;
				RechargeContext.getInstance().setAmount(amount);
				RechargeContext.getInstance().setProductId(productId);
				// The note is refreshed because a chosen plan can change whether a plans error
				// message or the suggested amount applies.
				showNote();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Lists the contact's numbers with the profile list item layout, using the Holo light theme on
	 * API 11 and later. Choosing an entry formats it into the number field, which triggers the
	 * same lookup rules as typing.
	 */
	private void showContacts(final List<String> contactList){
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.activity_profile_list_item, R.id.textViewProfile_list, contactList);

		AlertDialog.Builder builder;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        builder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);
	    } else {
	        builder = new AlertDialog.Builder(mActivity);
	    }
		builder.setTitle(Genie.getInstance().getStringValue("recharge_screen", "contacts_dialog_title", mActivity.getString(R.string.choose_contacts_title)));
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mobileNoTxt.setText(Validators.formatMobileNumber(contactList.get(which)));
				dialog.dismiss();
			}
		});
		builder.show();
	}


}
