/*
 * Runs a form that claims a referral reward for a mobile number and share code. The claim button
 * accepts only a 10-character number that isGlobalPhoneNumber allows. It then shows a spinner and
 * sends the number, the code, the device identifier, a secret key built from the current timestamp
 * and that same timestamp. claimCallback moves back to the UI thread, dismisses the spinner and
 * shows either the success or the failure panel. A successful response is stored with
 * writeAPIResponseMessage.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.views.CustomEditText;
import com.welvivan.model.APIResponseMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareIssueFragment extends MainFragment {
	Activity mActivity;
	CustomEditText editTextMobileNo,editTextShareCode;
	TextView claimSuccessTxt,claimFailureTxt,findShareCode;
	Button claimBtn;
	/**
	 * Result panels; each callback shows one and hides the other.
	 */
	View claim_failure_layout,claim_success_layout;

	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		this.mActivity = mActivity;
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_claim_referral, parent, false);
		claim_failure_layout = view.findViewById(R.id.claim_failure_layout);
		claim_success_layout = view.findViewById(R.id.claim_success_layout);
		editTextMobileNo = (CustomEditText) view.findViewById(R.id.claimEditMobileNo);
		editTextShareCode = (CustomEditText) view.findViewById(R.id.claimEditSharecode);
		claimSuccessTxt = (TextView) view.findViewById(R.id.claimSuccessTxt);
		claimFailureTxt = (TextView) view.findViewById(R.id.claimMsgTxt);
		findShareCode = (TextView) view.findViewById(R.id.claimFindShareCode);
		// The whole hint string is clickable and opens the find-share-code dialog.
		SpannableString ss = new SpannableString(getString(R.string.claim_find_sharecode_hint));
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View textView) {
				DialogFactory.getInstance().findShareCodeDialog(mActivity);
			}
		};
		ss.setSpan(clickableSpan, 0, getString(R.string.claim_find_sharecode_hint).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		findShareCode.setText(ss);
		// Without LinkMovementMethod the ClickableSpan would get no taps.
		findShareCode.setMovementMethod(LinkMovementMethod.getInstance());
		claimBtn = (Button) view.findViewById(R.id.claimBtn);
		claimBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks must pass. "9876543210" is accepted, but "+919876543210" has 13
				// characters and is rejected. The share code is not checked here.
				if (validateMobileNumber(editTextMobileNo.getText().toString()) == null && editTextMobileNo.getText().toString().length() == 10) {
					// The same timestamp string feeds getSecretKey and is also sent, so both carry
					// one value.
					String timestamp = String.valueOf(System.currentTimeMillis());
					PulsaFreeLoader.showSpinnerDialog(mActivity, true);
					getAdService().getRewardIssue(editTextMobileNo.getText().toString(), editTextShareCode.getText().toString(), DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp,claimCallback);
				} else {
					Toast.makeText(mActivity, getString(R.string.claim_valid_info_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Returns null when valid and a message otherwise; the caller only tests for null.
	 */
	static String validateMobileNumber(String mobileNo) {
		if (!PhoneNumberUtils.isGlobalPhoneNumber(mobileNo)){ 
			return "Invalid Phone Number";
		}
		return null; 
	}
	
	/**
	 * Both paths touch views, so each runs on the UI thread through runOnUiThread.
	 */
	CancelableCallback<APIResponseMessage> claimCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
		@Override
		public void success(final APIResponseMessage claimMessage, Response response) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PulsaFreeLoader.dismissSpinnerDialog();
					try {
						// A status that is neither "success" nor "error" only dismisses the
						// spinner. A null status throws, and the exception is caught and logged.
						if (claimMessage.status.equalsIgnoreCase("success")) {
							// The response is stored before the success panel is shown.
							PulsaFreeUtils.writeAPIResponseMessage(claimMessage);
							claim_failure_layout.setVisibility(View.GONE);
							claim_success_layout.setVisibility(View.VISIBLE);
							claimSuccessTxt.setText(claimMessage.message);
						} else if (claimMessage.status.equalsIgnoreCase("error")) {
							claim_failure_layout.setVisibility(View.VISIBLE);	
							claim_success_layout.setVisibility(View.GONE);
							claimFailureTxt.setText(claimMessage.message);
						}
					} catch (Exception e) {
						StatsWrapper.logException(e);
						e.printStackTrace();
					}
				}
			});
		}
		
		@Override
		public void failure(final RetrofitError cause) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PulsaFreeLoader.dismissSpinnerDialog();
					// A null cause leaves both panels as they were.
					if (cause != null) {
						claim_failure_layout.setVisibility(View.VISIBLE);	
						claim_success_layout.setVisibility(View.GONE);
						// Network errors get their own message; any other failure gets the generic
						// failure text.
						if (cause.isNetworkError()) {
							SpannedString str = new SpannedString(getResources().getText(R.string.http_network_err));
							claimFailureTxt.setText(str);
						} else {
							claimFailureTxt.setText(getResources().getText(R.string.http_reg_failure_txt));
						}
					}
				}
			});
		}
	});
	
}
