/*
 * Shows one custom offer page in the offer pager. onCreate reads the cached API response and picks
 * this offer's AppMessage by appId. onCreateView fills the layout from that message, and the start
 * button opens the offer URL, signed with a timestamp, in a web view activity under request code
 * 122. When that activity returns OK with a callback extra, the offer is claimed through the ad
 * service. claimCallback then stores the new response, refreshes the host's action bar and swaps
 * in the result fragment. Every later step depends on the userMessage and appMessage fields set in
 * onCreate.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.SpannedString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.CustomWebViewAppLoaderActivity;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.RemoteScreenResourceIdentifier;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own click listener, so the start button's clicks land in onClick below.
 */
public class OfferCustomPagerItemFragment extends MainFragment implements View.OnClickListener, PulsaFreeConstants {

	/**
	 * Bundle key for the pager position; it is also the extra key for the position handed to the
	 * web view activity.
	 */
	private static final String ARG_PARAM1 = "param1";

	/**
	 * Pager position read from the arguments; it is passed on to the result fragment and reset to
	 * 0 after a successful claim.
	 */
	int mPosition;
	/**
	 * Set in onAttach by a plain cast, so a host that is not an ActionBarActivity fails there with
	 * ClassCastException; claim success casts it further to OfferItemsPagerActivity.
	 */
	ActionBarActivity mActivity;
	String appId;
	UserMessage userMessage;
	/**
	 * Looked up in userMessage.appMap by appId; it stays null when the cached response, its user
	 * message or the map entry is missing, and onCreateView then shows an error dialog instead of
	 * the offer.
	 */
	private AppMessage appMessage;
	RelativeLayout rlayout; 
	private Button offerStartOfferBtn;

	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int tutorialLocations[] = new int[4];
	private boolean showing = false;
	private Double[] latlong = new Double[] {0.0,0.0};

	public OfferCustomPagerItemFragment() {
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ActionBarActivity)activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Keeps the position and app id in the fragment arguments rather than in fields, so onCreate
	 * can read them back when the framework recreates the fragment.
	 */
	public static OfferCustomPagerItemFragment newInstance(int param1, String appId) {
		OfferCustomPagerItemFragment fragment = new OfferCustomPagerItemFragment();
	    Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString("appId", appId);
        fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) 
		{
			mPosition = getArguments().getInt(ARG_PARAM1);
			appId = getArguments().getString("appId");
		}

		// Any exception while loading the cached response is logged and leaves appMessage null,
		// which onCreateView handles as the error case.
		try {

			  APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
			  if(responseMessage!=null)
			  {
				  userMessage = responseMessage.userMessage;
				  if(userMessage!=null){					  
					  appMessage = userMessage.appMap.get(appId);
				  }
			  }
		 }catch(Exception e){
			StatsWrapper.logException(e);
		}				

		
		// display options for the offer images
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_offersitem_quizview, container, false);
		rlayout = (RelativeLayout) view.findViewById(R.id.flurry_layout);

		try {

				if(appMessage!=null){
					
					TextView walletTxt = (TextView) view.findViewById(R.id.offerWalletInfoTxt);
					// getValue is given a resource string as its second argument, used for this
					// text when the offer supplies none; the result is cast to String.
					walletTxt.setText((String) appMessage.getValue("walletInfo",getString(R.string.custom_walletInfo)));
	
					
					TextView walletRibbonTxt = (TextView) view.findViewById(R.id.offerWalletRibbonTxt);
					// Incentivised offers show a ribbon with the reward: the currency code plus
					// topupValue formatted to the user's currencyDecimal places. Non-incentivised
					// offers hide it with GONE, so it takes no layout space.
					if (!appMessage.isNonIncent()) {
						walletRibbonTxt.setVisibility(View.VISIBLE);
						walletRibbonTxt.setText(String.format(getString(R.string.offer_ribbon_txt), 
								userMessage.currencyCode,
								TextUtils.formatValue(appMessage.topupValue, userMessage.currencyDecimal)));
					} else {
						walletRibbonTxt.setVisibility(View.GONE);
					}
					
	
					ImageView offerThumbImg = (ImageView) view.findViewById(R.id.offerThumbImg);
					imageLoader.displayImage(appMessage.imageUrl, offerThumbImg, options, new SimpleImageLoadingListener());
					
					ImageView bannerImg = (ImageView) view.findViewById(R.id.offerBannerImg);
					RemoteScreenResourceIdentifier rsri = new RemoteScreenResourceIdentifier();
					// The banner uses the first entry of imageUrls, turned into a full URL by
					// RemoteScreenResourceIdentifier, while the thumbnail above uses imageUrl
					// directly.
					imageLoader.displayImage(rsri.formResourceUrl(mActivity, appMessage.imageUrls[0]), bannerImg, options, new SimpleImageLoadingListener());
	    			
					
					TextView tittleTxt = (TextView) view.findViewById(R.id.offerTittleTxt);
					tittleTxt.setText(appMessage.name);
				
					TextView descTxt = (TextView) view.findViewById(R.id.offerDescriptionTxt);
					descTxt.setText(appMessage.description);
					
					TextView userInfoTxt = (TextView) view.findViewById(R.id.offerUserInfoTxt);
					// The default task text is five strings joined in order; the third is looked
					// up by resource name rather than by a generated id.
					SpannedString spannedStr = new SpannedString( (String) appMessage.getValue("pagerTaskDesc",	
																			getString(R.string.offer_userinfo_quiztxt_span_one)+
																			getString(R.string.more_text)+ 
																			TextUtils.getResourceString(mActivity, "offer_userinfo_customtxt_span_two")+
																			getString(R.string.custom_txt)+
																			getString(R.string.tryitnow_txt)
																			));
	
					userInfoTxt.setText(new SpannableString(spannedStr));
						
					TextView userInfoTitleTxt = (TextView) view.findViewById(R.id.offerUserInfoTitleTxt);
					userInfoTitleTxt.setText(appMessage.name);
					
					TextView userInfoDescTxt = (TextView) view.findViewById(R.id.offerUserInfoDescTxt);
					userInfoDescTxt.setText(appMessage.description);
					
					// The screen view, tagged with the appId, is only logged when the offer was
					// found.
					Map<String, String> eventParams = new HashMap<String, String>();
					eventParams.put("appId", appId);
					StatsWrapper.logScreen(mActivity,"CustomOffer", eventParams);
	
					offerStartOfferBtn = (Button) view.findViewById(R.id.offerStartOfferBtn);
					offerStartOfferBtn.setText((String)appMessage.getValue("pagerBtnTxt", getString(R.string.start_txt)));
					offerStartOfferBtn.setOnClickListener(this);
					
					showing = false;
					
				}	else {
					// Without an offer the view is still returned, but with its texts, images and
					// button handler left unset.
					DialogFactory.getInstance().showErrorDialog(mActivity, mActivity.getString(R.string.app_error_txt));
				}

		} catch (Exception ex) {
			StatsWrapper.logException(ex);
			ex.printStackTrace();
		} 
		
		return view;
	}
	
	
	@Override
	public void onClick(View v) {

		// Clicks do nothing without an offer URL or without a network. Only the network case shows
		// an error dialog, so a missing URL alone returns silently.
		if (appMessage.url==null || !PulsaFreeUtils.isNetworkAvailable(mActivity)){

			if(!PulsaFreeUtils.isNetworkAvailable(mActivity)){
				DialogFactory.getInstance().showErrorDialog(mActivity, 
						mActivity.getString(R.string.http_network_cancel_err));
			}
			return;
		}
		
		try {

			Map<String, String> eventParams = new HashMap<String,String>();
			eventParams.put("adType", "custom");
			eventParams.put("adId", appId);
 
			StatsWrapper.logEvent(mActivity, "custom.offer.start",eventParams);

			Intent intent = new Intent(mActivity, CustomWebViewAppLoaderActivity.class);

			// sign the offer url
			String timestampStr = String.valueOf(System.currentTimeMillis());
			String deviceId = DeviceUtils.getIdentifier(mActivity);
			String urlSignature = PulsaFreeUtils.getSecretKey(mActivity, timestampStr);
			// The device identifier travels as apiKey and the timestamp as salt, with the
			// signature computed from that same timestamp. For example, url U, identifier D,
			// signature S and timestamp T give "U?apiKey=D&signature=S&salt=T".
			String url = String.format("%s?apiKey=%s&signature=%s&salt=%s",appMessage.url, deviceId, urlSignature, timestampStr);
			
			Bundle extras = new Bundle();
			extras.putString("appId", appMessage.appId);
			extras.putInt(ARG_PARAM1, mPosition);
			extras.putString("url", url);
			
			intent.putExtras(extras);
			// Request code 122 is what onActivityResult matches to recognise the web view's
			// answer.
			startActivityForResult(intent, 122);

		} catch(Exception e) {
			StatsWrapper.logException(e);
		} 

	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// An OK result claims the offer only when a callback extra came back. The claim signs a
		// fresh timestamp the same way as the offer URL, and the spinner stays up until
		// claimCallback dismisses it.
		if (requestCode == 122 && resultCode == Activity.RESULT_OK) {

			String callback = data.getExtras().getString("callback");
			if(callback!=null) {
				final String timestampStr = String.valueOf(System.currentTimeMillis());				
				PulsaFreeLoader.showSpinnerDialog(mActivity, true);
				getAdService().claim(appMessage.id, DeviceUtils.getIdentifier(mActivity),
						PulsaFreeUtils.getSecretKey(mActivity,timestampStr),
						timestampStr, claimCallback);
			}
		}else if(requestCode == 122 && resultCode == Activity.RESULT_CANCELED){
			// Cancelled 
		} else if (requestCode == 122 && resultCode == 122) {
			// A result code of 122 from the web view sends the user to the home screen and closes
			// the pager activity.
			Intent homeIntent = new Intent(mActivity, HomeFragmentActivity.class);
			startActivity(homeIntent);
			mActivity.finish();
		} else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
			// Request code 15 carries a verification flag. True marks the login as verified on the
			// shared context, while false or a cancel closes the activity.
			boolean value = data.getBooleanExtra("verify", false);
			Log.v("@@@@", "Is Verified: OnResult"+value);
			if (value) {
				LadoooContext.getInstance().setLoginVerified(true);
			} else {
				mActivity.finish();
			}
		} else if (requestCode == 15 && resultCode == Activity.RESULT_CANCELED) {
			mActivity.finish();
		}				
	}
	
	/* Retrofit Cancelable Callback */
	CancelableCallback<APIResponseMessage> claimCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>(){
		@Override
		public void success(APIResponseMessage apiResponse,
				Response response) {
			PulsaFreeLoader.dismissSpinnerDialog();

			try {
				// The spinner is already dismissed at this point. A status of "success", in any
				// letter case, replaces the cached response and updates the host's action bar with
				// the new user message.
				if (apiResponse.status.equalsIgnoreCase("success")) {						
					PulsaFreeUtils.writeAPIResponseMessage(apiResponse);
					
					((OfferItemsPagerActivity)mActivity).updateActionBar(((OfferItemsPagerActivity)mActivity).getToolbar(), true, apiResponse.userMessage);
					
					// Fragment replace
					FragmentTransaction transaction;
					
					// The result fragment receives the position and appId with true; it is built
					// before mPosition is reset below.
					Fragment fragment = OfferItemResultFragment.newInstance(mPosition, appId, true);

					// clear the back stack before showing the result
					mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					transaction = mActivity.getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_container, fragment);
					transaction.commit();

					mPosition=0;
				} else {										
					// Any other status shows the server's message in a short toast and leaves the
					// offer page in place.
					Toast.makeText(mActivity, "Error:"+apiResponse.message, Toast.LENGTH_SHORT).show();									
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void failure(RetrofitError error) {
			// Network and HTTP failures also dismiss the spinner first, then show a generic
			// service error instead of the server's message.
			PulsaFreeLoader.dismissSpinnerDialog();
			Toast.makeText(mActivity, getString(R.string.http_service_err), Toast.LENGTH_SHORT).show();			
		}
	});
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The claim response can still arrive after the fragment is gone; cancelling here keeps
		// claimCallback's success and failure handlers from touching a finished activity, and nulling it
		// means any later use of claimCallback fails loudly instead of firing again.
		claimCallback.cancel();
		claimCallback = null;
	}
}
