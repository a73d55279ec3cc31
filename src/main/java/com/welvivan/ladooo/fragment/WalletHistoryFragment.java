/*
 * Shows the user's wallet transaction history together with the current balance and, when the
 * server provides it, the total earned. onAttach stores the host activity. onCreateView later uses
 * it to log the screen, show a spinner and request transactions through the ad service. The
 * request's callback either fills the list or shows a message, and on both paths writes the
 * balance read from the stored API response message. The callback writes to the view fields that
 * onCreateView looks up, so it relies on onCreateView having run first. A recharge button opens
 * the wallet screen.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.WalletHistoryListAdapter;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalletHistoryFragment extends MainFragment {
	WalletHistoryListAdapter adapter;
	ListView listView;
	TextView rechargeAmtTxt;
	TextView rechargeBtn;
	/**
	 * Set in onAttach and passed as the context to the adapter, logging, spinner, device id and
	 * secret key calls.
	 */
	Activity mActivity;
	RelativeLayout totalAmtPanel;
	TextView totalAmtTxt;
	/**
	 * Shown in place of the list when there are no transactions or the request failed.
	 */
	TextView emptyTxt;

	
	 // Opens the wallet screen when the recharge button is tapped.
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	switch (v.getId()) {
        	case R.id.rechargeButton: {
        		NavigationController
    					.openWalletScreen(
    							mActivity, Boolean.FALSE);
        		break;
        	}
        	}
        }
    };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
    
	/**
	 * Retrofit callback wrapped in CancelableCallback. Both outcomes first dismiss the spinner
	 * that onCreateView showed. The UI updates in each branch sit inside a try block, so any
	 * exception is logged through StatsWrapper rather than thrown to the caller.
	 */
	CancelableCallback<List<Map>> transactionCallback = new CancelableCallback<List <Map> >(new Callback<List <Map> >()
	{
		  @Override
		  public void success(List<Map> transactions, Response response) {
		   PulsaFreeLoader.dismissSpinnerDialog();
		   // The adapter is built even for a null or empty list, but it is only attached to the
		   // list view when there is at least one row.
		   adapter = new WalletHistoryListAdapter(mActivity, transactions);
		   try {
			APIResponseMessage msg = PulsaFreeUtils.loadAPIResponseMessage();
			if (transactions != null && transactions.size() > 0) {
				listView.setAdapter(adapter);
				// The total-earned panel, hidden in onCreateView, becomes visible only when the
				// cached response carries a non-null earnedTotal param.
				if (msg != null && msg.userMessage != null && msg.userMessage.params != null) {
					if (msg.userMessage.params.get("earnedTotal") != null) {
						totalAmtPanel.setVisibility(View.VISIBLE);
						totalAmtTxt.setText(String.format(getString(R.string.wallet_txt), 
									msg.userMessage.currencyCode, 
									msg.userMessage.params.get("earnedTotal").toString().replaceAll("", "")));
					}
				}
			} else {
					listView.setVisibility(View.GONE);
					
					emptyTxt.setVisibility(View.VISIBLE);
					emptyTxt.setText(getString(R.string.wallet_empty_txt));
				
			}
			// Runs for both the empty and non-empty cases, formatting the balance with the
			// response's currency code and its decimal count.
			rechargeAmtTxt.setText(String.format(getString(R.string.wallet_txt), 
					msg.userMessage.currencyCode, 
					TextUtils.formatValue(msg.userMessage.balance, msg.userMessage.currencyDecimal)));
		   } catch (Exception e) {
			   StatsWrapper.logException(e);
		   }
		  }

		  @Override
		  public void failure(RetrofitError error) {
		   PulsaFreeLoader.dismissSpinnerDialog();
		   try {
			APIResponseMessage msg = PulsaFreeUtils.loadAPIResponseMessage();
			
			// On failure the balance still comes from the cached response, so the header stays
			// filled even though the list is hidden.
			rechargeAmtTxt.setText(String.format(getString(R.string.wallet_txt), 
					msg.userMessage.currencyCode, 
					TextUtils.formatValue(msg.userMessage.balance, msg.userMessage.currencyDecimal)));
			listView.setVisibility(View.GONE);		
			emptyTxt.setVisibility(View.VISIBLE);
			// Network errors get the no-network text; every other kind of RetrofitError shows the
			// generic wallet error message.
			if (error.isNetworkError()) {
				emptyTxt.setText(getString(R.string.http_no_network_err));
			} else {
				emptyTxt.setText(getString(R.string.wallet_error_msg_txt));
			}
		   } catch (Exception e) {
			   StatsWrapper.logException(e);
			   e.printStackTrace();
		   }
		  }
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history_list, container,
				false);
		
		HashMap<String, String> params = new HashMap<String, String>();
		StatsWrapper.logScreen(mActivity, "History", params);

		listView = (ListView) view.findViewById(R.id.list_history);
		totalAmtPanel = (RelativeLayout) view.findViewById(R.id.totalAmtPanel);
		rechargeAmtTxt = (TextView) view.findViewById(R.id.rechargeAmtTxt);
		rechargeBtn = (TextView) view.findViewById(R.id.rechargeButton);
		// Button and label texts come from Genie, looked up by screen and item key, and each call
		// passes a local string resource as its last argument.
		rechargeBtn.setText(Genie.getInstance().getStringValue("wallet_history_screen", "wallet_history_btn_txt", TextUtils.getResourceString(mActivity, "history_recharge_txt")));

		TextView rechargeAmtInfoTxt = (TextView) view.findViewById(R.id.rechargeAmtInfoTxt);
		rechargeAmtInfoTxt.setText(Genie.getInstance().getStringValue("wallet_history_screen", "wallet_history_balance_info", getString(R.string.current_balance_info_txt)));
		TextView totalAmtInfoTxt = (TextView) view.findViewById(R.id.totalAmtInfoTxt);
		totalAmtInfoTxt.setText(Genie.getInstance().getStringValue("wallet_history_screen", "wallet_history_total_info", getString(R.string.total_earned_info_txt)));
		
		
		totalAmtTxt = (TextView) view.findViewById(R.id.totalAmtTxt);
		// Stays hidden until the success callback finds an earnedTotal value.
		totalAmtPanel.setVisibility(View.GONE);
		emptyTxt = (TextView) view.findViewById(R.id.emptyTxt);
		
		/* Request History */

        String timestamp = String.valueOf(System.currentTimeMillis());
		// The spinner shown here is dismissed in both the success and the failure callbacks.
		PulsaFreeLoader.showSpinnerDialog(mActivity, true);
		getAdService().getTransaction(
						DeviceUtils.getIdentifier(mActivity),
						PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, "0", "10", transactionCallback);
		
		rechargeBtn.setOnClickListener(mOnClickListener);
		return view;

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

}
