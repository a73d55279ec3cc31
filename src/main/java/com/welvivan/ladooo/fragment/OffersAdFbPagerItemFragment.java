/*
 * Shows one pager page for a Facebook share or upload offer and reports its completion to the ad
 * service. onCreate reads the cached API response and picks the offer for appId, or that offer's
 * child when the hasChildAd argument is set. onCreateView fills the layout from that offer and
 * wires the button to either the Facebook dialog or a share post. After a post, facebookInterface
 * calls complete with cancelableFBCallback, and onResume may call refreshPost with
 * completeCallback; each can swap in a result fragment, and completeCallback can also swap in a
 * quiz fragment. appMessage, userMessage and the activity fields set in onAttach are shared by all
 * these steps, so onAttach and onCreate must run before any callback fires.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.helper.FacebookInfoInterface;
import com.welvivan.ladooo.model.FacebookShareInfoModel;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.EventHelper;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.RemoteScreenResourceIdentifier;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.base.location.DeviceLocation;
import com.mitazo.base.location.LocationInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OffersAdFbPagerItemFragment extends FacebookShareFragment implements PulsaFreeConstants {
	/**
	 * Argument key for the page position; the offer id uses the literal key "appId".
	 */
	private static final String ARG_PARAM1 = "param1";


	/**
	 * Page position, passed on to the result and quiz fragments this page opens.
	 */
	int mPosition;

	// A flag to skip the callback that will get triggered when screen is loaded next time.
	private Boolean beenHere = false;

	/**
	 * The offer shown on this page; it stays null if onCreate fails to resolve it.
	 */
	AppMessage appMessage;
	UserMessage userMessage;
	/**
	 * Image options built once in onCreate and reused for both the thumbnail and the banner.
	 */
	DisplayImageOptions options;

	/**
	 * Both fields hold the same host activity; the callbacks also cast it to
	 * OfferItemsPagerActivity.
	 */
	Activity mActivity;
	ActionBarActivity fragmentActivity;

	String appId;

	/**
	 * True when the page should show the child offer rather than the parent.
	 */
	boolean hasChildAd = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * No "hasChildAd" key is written here, so getBoolean in onCreate falls back to false.
	 */
	public static OffersAdFbPagerItemFragment newInstance(int param1, String appId) {
		OffersAdFbPagerItemFragment fragment = new OffersAdFbPagerItemFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, param1);
		args.putString("appId", appId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * fbAdFlag is stored as "hasChildAd", which selects the child offer in onCreate.
	 */
	public static OffersAdFbPagerItemFragment newInstance(int param1, boolean fbAdFlag, String appId) {
		OffersAdFbPagerItemFragment fragment = new OffersAdFbPagerItemFragment();
		// The flag goes into this instance's arguments alone; onCreate reads it back.
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, param1);
		args.putString("appId", appId);
		args.putBoolean("hasChildAd", fbAdFlag);
		fragment.setArguments(args);
		return fragment;
	}

	public OffersAdFbPagerItemFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPosition = getArguments().getInt(ARG_PARAM1);
			appId = getArguments().getString("appId");
			hasChildAd = getArguments().getBoolean("hasChildAd");
		}

		// Any exception here, such as appMap having no entry for appId, is logged and leaves
		// appMessage null, so onCreateView shows the error dialog instead of the offer.
		try{
			APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
			if (responseMessage == null)
				userMessage = PulsaFreeUtils.loadAPIResponseMessage().userMessage;
			else
				userMessage = responseMessage.userMessage;

			if(hasChildAd){
				appMessage = userMessage.appMap.get(appId).child;
			}else{
				appMessage = userMessage.appMap.get(appId);
			}

            // Falls back to the parent offer when the child was requested but is absent.
            if(appMessage == null){
                appMessage = userMessage.appMap.get(appId);
            }
		}catch (Exception e){
			StatsWrapper.logException(e);
			e.printStackTrace();
		}

		// The launcher icon stands in while loading and on failure; RGB_565 uses two bytes per
		// pixel instead of four, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View fragmentView = inflater.inflate(R.layout.fragment_offersitem_appview, container, false);

		try{
			if( appMessage != null){
				// Example: a balance of 10.5 and a topupValue of 2 pass 12.5 to formatValue,
				// together with currencyDecimal.
				TextView txtWalletInfo = (TextView) fragmentView.findViewById(R.id.offerWalletInfoTxt);
				// Shows the balance the user would have after this offer.
				String balanceStr = String.format(getString(R.string.walletInfo), userMessage.currencyCode, TextUtils.formatValue(userMessage.balance + appMessage.topupValue, userMessage.currencyDecimal));

				txtWalletInfo.setText(balanceStr);

				TextView txtWallet = (TextView) fragmentView.findViewById(R.id.offerWalletRibbonTxt);
				// The reward ribbon is shown only for incentivised offers and is removed from the
				// layout otherwise.
				if(!appMessage.isNonIncent()) {
					txtWallet.setVisibility(View.VISIBLE);
					txtWallet.setText(String.format(getString(R.string.offer_ribbon_txt), userMessage.currencyCode, TextUtils.formatValue(appMessage.topupValue, userMessage.currencyDecimal)));
				}else{
					txtWallet.setVisibility(View.GONE);
				}

				ImageView imgThumb = (ImageView) fragmentView.findViewById(R.id.offerThumbImg);
				imageLoader.displayImage(appMessage.imageUrl, imgThumb, options, new SimpleImageLoadingListener());

				//Load banner image from remote resource bundle
				ImageView imgBanner = (ImageView) fragmentView.findViewById(R.id.offerBannerImg);
				RemoteScreenResourceIdentifier resourceIdentifier = new RemoteScreenResourceIdentifier();
				// The banner uses only the first entry of imageUrls, turned into a full URL by
				// RemoteScreenResourceIdentifier.
				imageLoader.displayImage(resourceIdentifier.formResourceUrl(mActivity, appMessage.imageUrls[0]), imgBanner, options, new SimpleImageLoadingListener());

				TextView txtTittle = (TextView) fragmentView.findViewById(R.id.offerTittleTxt);
				txtTittle.setText(appMessage.name);

				TextView txtDescription = (TextView) fragmentView.findViewById(R.id.offerDescriptionTxt);
				txtDescription.setText(appMessage.description);

				TextView txtUserInfo = (TextView) fragmentView.findViewById(R.id.offerUserInfoTxt);
				// The offer may carry its own task text under "pagerTaskDesc"; otherwise the
				// default string is formatted with the user and offer data.
				String offerTitle = (String) appMessage.getValue("pagerTaskDesc", getString(R.string.offer_userinfo_apptxt_span_one));
				txtUserInfo.setText(TextUtils.getFormattedText(mActivity, offerTitle,userMessage,appMessage));

				TextView txtUserInfoTitle = (TextView) fragmentView.findViewById(R.id.offerUserInfoTitleTxt);
				txtUserInfoTitle.setText(appMessage.name);

				TextView txtDesc = (TextView) fragmentView.findViewById(R.id.offerUserInfoDescTxt);
				txtDesc.setText(appMessage.description);

				Button btn = (Button) fragmentView.findViewById(R.id.offerStartOfferBtn);
				btn.setCompoundDrawablePadding(8);

				Map <String,String>params = new HashMap<>();
				params.put("appId",appId);
				btn.setText((String) appMessage.getValue("pagerBtnTxt", getString(R.string.share)));
				// Records the screen view tagged with the offer's appId.
				StatsWrapper.logScreen(mActivity, "FacebookShare", params);

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v){
						if(appMessage != null){
							// Only the two Facebook ad types do anything; any other adType makes
							// the click a no-op.
							if(appMessage.adType.equalsIgnoreCase("facebook.upload")){
								showFacebookDialog(mActivity, facebookInterface);
							}else if(appMessage.adType.equalsIgnoreCase("facebook.share")){
								postMessageInfo(appMessage);
							}
						}
					}
				});
			}else{
				DialogFactory.getInstance().showErrorDialog(mActivity, mActivity.getString(R.string.app_error_txt));
			}

		}catch(Exception e){
			StatsWrapper.logException(e);
			e.printStackTrace();
		}

		return fragmentView;
	}

	/**
	 * After a post, complete is called with the post id, the offer id and the device id. The same
	 * timeStamp string is used both to derive the secret key and as its own argument.
	 */
	FacebookInfoInterface facebookInterface = new FacebookInfoInterface() {

		@Override
		public void onMessagePosted(final String messageId) {
			String timeStamp = String.valueOf(System.currentTimeMillis());
			getAdService().complete(messageId, appMessage.id, DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timeStamp), timeStamp, cancelableFBCallback);
		}

		@Override
		public void onLoggedIn(String accessToken) {
		}
	};

	/**
	 * Child fields win when a child exists; both picture and image are set from imageOnComplete.
	 */
	final void postMessageInfo(AppMessage appMessage){

		FacebookShareInfoModel model = new FacebookShareInfoModel();
		if(appMessage.child != null){
			model.setName(appMessage.child.name);
			model.setDescription(appMessage.child.description);
			model.setLink(appMessage.child.actionOnComplete);
			model.setPicture(appMessage.child.imageOnComplete);
			model.setImage(appMessage.child.imageOnComplete);
		}else {
			model.setName(appMessage.name);
			model.setDescription(appMessage.description);
			model.setLink(appMessage.actionOnComplete);
			model.setPicture(appMessage.imageOnComplete);
			model.setImage(appMessage.imageOnComplete);
		}
		shareOnFacebook(model, facebookInterface, false);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Trigger callback only when coming back from fB app
		if (beenHere){
			// The spinner is dismissed in both completeCallback handlers.
			PulsaFreeLoader.showSpinnerDialog(mActivity, true);
			String timeStamp = String.valueOf(System.currentTimeMillis());
			LocationInfo locationInfo = new LocationInfo(mActivity);
			DeviceLocation location = locationInfo.getLocation();

			// Sends device, location, locale, carrier and app details; the reply goes to
			// completeCallback.
			getAdService().refreshPost(DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timeStamp), timeStamp,
					location.getLatitude(),location.getLongitude(), location.getAddressLine1(), location.getCity(), location.getState(),
					location.getCountryCode(), PulsaFreeUtils.getLocale(mActivity), "", DeviceInfo.getAndroidId(mActivity),
					DeviceInfo.getNetworkCarrier(mActivity), DataUtils.getAppInfo(mActivity), completeCallback);
			// Cleared at once so that later resumes do not send another refresh.
			beenHere = false;
            ServiceUtils.getInstance().updateRefreshParams(mActivity);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancels the completion callback before dropping it, so a late reply is not handled after
		// this fragment is destroyed.
		cancelableFBCallback.cancel();
		cancelableFBCallback = null;
	}

	/**
	 * Handles the complete reply. On success it saves the response and replaces the page with a
	 * result fragment.
	 */
	CancelableCallback <APIResponseMessage> cancelableFBCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {

		@Override
		public void success(APIResponseMessage message, Response response) {
			PulsaFreeLoader.dismissSpinnerDialog();
			if(message.status.equalsIgnoreCase("success")){
				PulsaFreeUtils.writeAPIResponseMessage(message);
				// The action bar and the fragment transaction are changed on the UI thread.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try{
							((OfferItemsPagerActivity) mActivity).updateActionBar(((OfferItemsPagerActivity) mActivity).getToolbar(), true, message.userMessage);
							OfferItemResultFragment summaryFragment = OfferItemResultFragment.newInstance(mPosition, appId, true);
							// Empties the whole back stack before the replace, so Back does not
							// return to the offer pages. commitAllowingStateLoss lets the commit
							// go through even after the activity has saved its state.
							getActivity().getSupportFragmentManager().popBackStack(null,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
							tx.replace(R.id.fragment_container, summaryFragment);
							tx.commitAllowingStateLoss();
						}catch (Exception e){
							StatsWrapper.logException(e);
						}
					}
				});

			} else {
				// For a non-success status, the server's own message text is shown.
				PulsaFreeLoader.dismissSpinnerDialog();
				DialogFactory.getInstance().showErrorDialog(mActivity, message.message);
			}
		}

		@Override
		public void failure(RetrofitError error) {
			PulsaFreeLoader.dismissSpinnerDialog();
			// Takes the text after the first colon of the Retrofit message, or all of it.
			String errMsg = (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", "");
			// Example: "Unable to resolve host: x" becomes " x"; a message without a colon is
			// shown whole.
			DialogFactory.getInstance().showErrorDialog(mActivity, errMsg);
		}
	});

	/**
	 * Handles the refreshPost reply sent from onResume and acts on the offer's "appStatus"
	 * parameter.
	 */
	CancelableCallback<APIResponseMessage> completeCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {

        @Override
        public void success(APIResponseMessage message, Response response) {
            PulsaFreeLoader.dismissSpinnerDialog();
            if (message != null && message.status.equalsIgnoreCase("success")) {
				PulsaFreeUtils.writeAPIResponseMessage(message);
				userMessage = message.userMessage;
				// Looks the offer up again in the fresh response; this local hides the appMessage
				// field.
				AppMessage appMessage = userMessage.appMap.get(appId);

				EventHelper.updateEventList(mActivity, (Double) message.userMessage.getParamsValue("eventVersion", null));

				// Acts only if the fresh offer exists, matches appId and carries an appStatus.
				if (appMessage != null && appMessage.appId != null && appMessage.appId.equals(appId)
						&& appMessage.params.get("appStatus") != null) {

					//If app is completed. update screen
					if (appMessage.params.get("appStatus").equals("complete")) {
						// On "complete", logs the event, refreshes the action bar and replaces the
						// page with the result fragment. Unlike cancelableFBCallback, it leaves
						// the back stack as it is.
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									Map<String, String> params = new HashMap<>();
									params.put("appId", appId);
									StatsWrapper.logEvent(mActivity, "offer.complete", params);
									((OfferItemsPagerActivity) mActivity).updateActionBar(mActivity, null, true, userMessage);
									OfferItemResultFragment summaryFragment = OfferItemResultFragment.newInstance(mPosition, hasChildAd, appId, true);
									FragmentTransaction tx = fragmentActivity.getSupportFragmentManager().beginTransaction();
									tx.replace(R.id.fragment_container, summaryFragment);
									tx.commitAllowingStateLoss();
								} catch (Exception e) {
									StatsWrapper.logException(e);
								}
							}
						});
					} else if (appMessage.params.get("appStatus").equals("install")) {
						// A null or false quiz flag does nothing. Otherwise the quiz fragment is
						// pushed onto the back stack, so Back returns to this page.
						if (appMessage.quiz != null && appMessage.quiz != false) {
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										OffersQuizFragment offersQuizFragment = OffersQuizFragment.newInstance(mPosition, appId);
										FragmentTransaction tx = fragmentActivity.getSupportFragmentManager().beginTransaction();
										tx.replace(R.id.fragment_container, offersQuizFragment);
										tx.addToBackStack(null);
										tx.commitAllowingStateLoss();
									} catch (Exception e) {
										StatsWrapper.logException(e);
									}
								}
							});
						}
					}
				}
			}
        }

        @Override
        public void failure(RetrofitError error) {
            // A failed refresh only hides the spinner and shows no error.
            PulsaFreeLoader.dismissSpinnerDialog();
        }
    });

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The cast requires the host to be an ActionBarActivity; the UI callbacks later use it for
		// fragment transactions.
		fragmentActivity = (ActionBarActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Writes nothing to outState and does not call super. The page is rebuilt from its arguments
	 * and the cached response in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}


}
