/*
 * Shows one offer page: it reads the cached API response, picks the offer (or its child) by the
 * appId argument, fills the header, reward ribbon, banner and countdown, and lists the offer's
 * moments through OfferStatusListAdapter. Tapping a moment either hands off to NavHelper or, for
 * an install-stage moment, sends a claim whose reply shows an alert or calls gotoNextStep to open
 * the redirect in the WebView or store. Taps and claim success set beenHere, and the next onResume
 * then refreshes user data and either opens the quiz fragment or restarts the activity on the same
 * offer. hasBeenHere separately keeps at most one daily-moment request in flight.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.OfferStatusListAdapter;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.LadoooDbService;
import com.welvivan.ladooo.db.LadoooUtils;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.helper.OnOfferItemInteractionListener;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.EventHelper;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.ladooo.utils.TimeUtils;
import com.welvivan.ladooo.views.CustomLinearLayoutManager;
import com.welvivan.ladooo.views.RecyclerItemClickListener;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.AppMoment;
import com.welvivan.model.Moment;
import com.welvivan.model.UserMessage;
import com.welvivan.model.UserMoment;
import com.mitazo.Genie;
import com.mitazo.base.device.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OffersAdAppPagerItemFragment extends MainFragment implements View.OnClickListener,PulsaFreeConstants, OfferStatusListAdapter.MomentHandler{
	private static final String ARG_PARAM1 = "param1";
	AppMessage appMessage;
	UserMessage userMessage;
	Activity mActivity;
	ActionBarActivity fragmentActivity ;
	
	int mPosition;
	OfferStatusListAdapter adapter;
	TextView earnedTxt;
	protected RecyclerView appStatusList;
	String appId;
	/**
	 * Holds the instance made by the latest newInstance call, whichever factory was used.
	 */
	static OffersAdAppPagerItemFragment mFragment;
	private View moneyEarnedView;
	private TextView earnedInfoTxt;
	private ProgressBar earnedProgress;
	private WebView mWebView;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by any moment tap or a successful claim; onResume reads it to decide whether to refresh
	 * and then clears it.
	 */
	Boolean beenHere = false;
	private CountDownTimer timer;

	/**
	 * Leaves hasChildAd unset in the arguments, so onCreate reads false and shows the offer itself
	 * rather than its child.
	 */
	public static OffersAdAppPagerItemFragment newInstance(int position, String appId) {
		OffersAdAppPagerItemFragment fragment = new OffersAdAppPagerItemFragment();
		mFragment = fragment;
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, position);
		args.putString("appId", appId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only the three-argument factory puts this flag in the arguments; onCreate reads it back, so
	 * an instance from the two-argument one shows the offer itself.
	 */
	private boolean hasChildAd = false;
	public static OffersAdAppPagerItemFragment newInstance(int position,boolean hasChild, String appId) {
		OffersAdAppPagerItemFragment fragment = new OffersAdAppPagerItemFragment();
		mFragment = fragment;
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, position);
		args.putString("appId", appId);
		args.putBoolean("hasChildAd", hasChild);
		fragment.setArguments(args);
		return fragment;
	}

	public OffersAdAppPagerItemFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getArguments() != null) {
				mPosition = getArguments().getInt(ARG_PARAM1);
				appId = getArguments().getString("appId");
				hasChildAd = getArguments().getBoolean("hasChildAd");
			}

			// Reads the response that the callbacks below store with writeAPIResponseMessage, so
			// the page shows the last saved state and makes no request here.
			APIResponseMessage apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();

			if(apiResponseMessage==null){
				Toast.makeText(mActivity, mActivity.getString(R.string.app_error_txt), Toast.LENGTH_LONG).show();
				mActivity.finish();
			} else {
				userMessage = apiResponseMessage.userMessage;
			}

			// With hasChildAd the child offer is shown; the check after this falls back to the
			// parent when the child is null.
			if(hasChildAd)
				appMessage = userMessage.appMap.get(appId).child;
			else
				appMessage = userMessage.appMap.get(appId);

			if(appMessage==null){
				appMessage = userMessage.appMap.get(appId);
			}


			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();
		} catch (Exception e) {
			StatsWrapper.logException(e);
			Toast.makeText(mActivity, mActivity.getString(R.string.app_error_txt), Toast.LENGTH_LONG).show();
			mActivity.finish();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_offer_status, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		try {
			appStatusList = (RecyclerView) v.findViewById(R.id.app_status_list);
			CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(mActivity);
			appStatusList.setLayoutManager(mLayoutManager);
			appStatusList.smoothScrollToPosition(0);
			appStatusList.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, new RecyclerItemClickListener.OnItemClickListener() {
				@Override public void onItemClick(View view, int position) {

				}
			}));

			// Passing this as the MomentHandler lets the adapter call onDailyMomentEnabled back
			// when a daily moment becomes active.
			adapter = new OfferStatusListAdapter(mActivity, appMessage, appMessage.getMoments(), momentItemInteractionListener, this);
			appStatusList.setAdapter(adapter);

			ImageView offerIcon = (ImageView) v.findViewById(R.id.offerIcon);
			TextView offerTitleTxt = (TextView) v.findViewById(R.id.offerTitleTxt);
			TextView offerDescriptionTxt = (TextView) v.findViewById(R.id.offerDescriptionTxt);
			TextView pagerDescTaskTxt = (TextView) v.findViewById(R.id.pagerDescTaskTxt);
			ImageView offerBannerImg = (ImageView) v.findViewById(R.id.offerBannerImg);
			View offerRibbonPanel = v.findViewById(R.id.offerRibbonPanel);
			View offerWalletPanel = v.findViewById(R.id.offerWalletPanel);
			ImageView offerCurrencyImg = (ImageView) v.findViewById(R.id.offerCurrencyImg);
			TextView offerWalletRibbonTxt = (TextView) v.findViewById(R.id.offerWalletRibbonTxt);
			TextView offerWalletUptoTxt = (TextView) v.findViewById(R.id.offerWalletUptoTxt);

			moneyEarnedView = v.findViewById(R.id.dataView);
			earnedInfoTxt = (TextView) v.findViewById(R.id.dataInfoTxt);
			earnedTxt = (TextView) v.findViewById(R.id.dataEarnedTxt);
			earnedProgress = (ProgressBar) v.findViewById(R.id.dataProgress);
			final ImageView offerBottomImg = (ImageView) v.findViewById(R.id.offer_bottom_img);
			ImageViewAware aware = new ImageViewAware(offerBottomImg, false);
			imageLoader.displayImage(Genie.getInstance().getStringValue("pager_screen", "pager_screen_img", String.format("drawable://%s", R.drawable.ic_default_pager)), aware, options, new SimpleImageLoadingListener());

			mWebView = (WebView) v.findViewById(R.id.webView1);
			mWebView.setWebViewClient(new MyWebViewClient());
			// Redirect pages loaded by gotoNextStep run with JavaScript on.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);

			if (appMessage.getName() != null) {
				offerTitleTxt.setVisibility(View.VISIBLE);
				offerTitleTxt.setText(appMessage.getName());
			}

			if (appMessage.getDescription() != null) {
				offerDescriptionTxt.setVisibility(View.VISIBLE);
				offerDescriptionTxt.setText(appMessage.getDescription());
			}

			if (appMessage.getImageUrl() != null) {
				offerIcon.setVisibility(View.VISIBLE);
				aware = new ImageViewAware(offerIcon, false);
				imageLoader.displayImage(appMessage.getImageUrl(), aware, options, new SimpleImageLoadingListener());
			}


			// Formatted with the app-wide currency decimals, while the task description below uses
			// the user's own decimal setting.
			String rewardValue = TextUtils.formatValue(appMessage.getTopupValue(), PulsaFreeUtils.getCurrencyDecimal());

			if(appMessage.getTopupValue()>0){
				offerRibbonPanel.setVisibility(View.VISIBLE);
				offerWalletPanel.setVisibility(View.VISIBLE);
				offerWalletPanel.setBackgroundResource(TextUtils.getImageId(mActivity, "wallet_ribbon_icon"));
				offerWalletRibbonTxt.setText(rewardValue);
				aware = new ImageViewAware(offerCurrencyImg, false);
				// Uses the loader's default options rather than the fade-in and caching options
				// built in onCreate.
				imageLoader.displayImage(PulsaFreeUtils.getCurrencyImg(mActivity, "offerwall_currency_icon"), aware, new SimpleImageLoadingListener());

			} else {
				offerRibbonPanel.setVisibility(View.GONE);
			}

			if(appMessage.getValue("pagerTaskDesc",null)!=null){
				pagerDescTaskTxt.setVisibility(View.VISIBLE);
				String walletDescTxt = String.format(this.getString(R.string.wallet_actionbar_txt),userMessage.currencyCode,TextUtils.formatValue(appMessage.getTopupValue(), userMessage.getCurrencyDecimal()));
				// String.replace swaps every "~" in the task text for the formatted wallet string,
				// so a text with two markers gets two copies.
				pagerDescTaskTxt.setText(String.valueOf(appMessage.getValue("pagerTaskDesc", null)).replace("~",walletDescTxt));
			}

			if (appMessage.getPagerBanner() != null) {
				offerBannerImg.setVisibility(View.VISIBLE);
				aware = new ImageViewAware(offerBannerImg, false);
				imageLoader.displayImage(appMessage.getPagerBanner(), aware, options, new SimpleImageLoadingListener());
			}

			if(appMessage.isCps()){
				offerWalletUptoTxt.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the label's space, so the ribbon layout does
				// not shift between offer types.
				offerWalletUptoTxt.setVisibility(View.INVISIBLE);
			}

			// Countdown for a pending offer; shows the fail image once it runs out
			if(appMessage.getCurrentMoment().isPendingMoment() && appMessage.getCurrentMoment().getOfferExpiryTime()!=null) {
				// The duration in milliseconds comes from TimeUtils using the moment's expiry time
				// and the offer's timer; each one-second tick truncates to whole seconds, e.g.
				// 90500 ms shows as 90 seconds.
				timer = new CountDownTimer(TimeUtils.getOfferExpiryTime(appMessage.getCurrentMoment().getOfferExpiryTime(),appMessage.getTimer()), 1000) {
					public void onTick(long millisUntilFinished) {
						int seconds = (int) (millisUntilFinished / 1000);
						adapter.updateTimerString(TimeUtils.getDurationString(seconds));
					}

					public void onFinish() {
						adapter.updateTimer();
						ImageViewAware aware = new ImageViewAware(offerBottomImg, false);
						imageLoader.displayImage(Genie.getInstance().getStringValue("pager_screen", "pager_screen_fail_img", String.format("drawable://%s", R.drawable.ic_pager_fail)), aware, options, new SimpleImageLoadingListener());
						return;
					}
				};
				this.timer.start();
			}
			// Runs after the adapter is set; it only shows the earned panel when some moments are
			// completed.
			showProgressView();
		} catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only after a tap or a claim has happened, and clears the flag so a plain
		// resume afterwards does not refresh again.
		if(beenHere){
			PulsaFreeLoader.showSpinnerDialog(mActivity,Boolean.FALSE);
			String timestamp =String.valueOf(System.currentTimeMillis());
			// The request key is derived from the same timestamp that is sent with it; location
			// and the other unused fields go as zeros and empty strings.
			getAdService().refreshPost(DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp),
					timestamp, 0.0, 0.0, "", "", "", "",
					PulsaFreeUtils.getLocale(mActivity), "", DeviceInfo.getAndroidId(mActivity),
					DeviceInfo.getNetworkCarrier(mActivity), DataUtils.getAppInfo(mActivity), completeCallback);
			PulsaFreeUtils.updateRefreshParamsAsync(mActivity);
			beenHere=false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so mActivity is set by the time onCreate needs it for
		// toasts and finish.
		mActivity = activity;
		fragmentActivity = ((ActionBarActivity) activity);
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	/**
	 * Stores nothing, so a recreated fragment rebuilds everything from its arguments and the
	 * cached response.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {}

	/**
	 * Handles the reply to the claim sent by checkUsagePermission.
	 */
	CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {

		@Override
		public void success(APIResponseMessage apiResponseMessage, Response response) {
			// Re-enables the status button that checkUsagePermission disabled before sending the claim,
			// on both success and failure.
			appStatusList.findViewById(R.id.offerStatusBtn).setEnabled(true);
			PulsaFreeLoader.dismissSpinnerDialog();
			// Only a "success" status saves the response and the offer; any other status just
			// closes the spinner without a dialog.
			if (apiResponseMessage != null && apiResponseMessage.getStatus().equalsIgnoreCase("success")) {
				PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
				LadoooDbService.getDbService().insertOrUpdateOffer(appMessage);
				if(appMessage.getValue("alertMsg", null)!=null){
					DialogFactory.getInstance().showOfferAlertDialog(mActivity, mHandler, appMessage);
				} else {
					gotoNextStep(apiResponseMessage);
				}
				// Makes the next onResume refresh the offer, after the user comes back from the
				// redirect or store.
				beenHere = true;
			}
		}

		@Override
		public void failure(RetrofitError error) {
			appStatusList.findViewById(R.id.offerStatusBtn).setEnabled(true);
			PulsaFreeLoader.dismissSpinnerDialog();
			// Shows the text after the first colon of the error message, or all of it without one.
			DialogFactory.getInstance().showErrorDialog(mActivity, (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
		}
	});

	/**
	 * Routes a tapped moment: pending ones close the page, daily data and retention moments go to
	 * their NavHelper handlers, and the rest either open their action or start a claim.
	 */
	private OnOfferItemInteractionListener momentItemInteractionListener = new OnOfferItemInteractionListener() {
		@Override
		public void onOfferInteraction(int position) {
			beenHere = true;
			if (adapter.isEnabled(position)) {
				Moment moment = adapter.getItem(position);
				if (moment.isPendingMoment()) {
					mActivity.finish();
				} else if (moment.isDataMoment()) {
					NavHelper.getInstance().handleDailyDataMoment(fragmentActivity, moment,appMessage);
				} else if (moment.isRetentionMoment()) {
					NavHelper.getInstance().handleDailyRetentionMoment(fragmentActivity, moment,appMessage);
				} else {
					// A null status fails this check too, so it goes to checkUsagePermission along
					// with "install".
					if (moment.getStatus() != null && !moment.getStatus().equalsIgnoreCase("install")) {
						// Falls back to the offer URL and the "app~external" scheme when the
						// moment has no action URL or action of its own.
						String momentUrl = moment.getActionUrl()==null?appMessage.getUrl():moment.getActionUrl();
						String scheme = moment.getAction()==null?"app~external":moment.getAction();
						NavHelper.getInstance().prioritize(fragmentActivity, scheme, momentUrl, appMessage,true);
						beenHere = true;
					} else {
						checkUsagePermission(mActivity);
					}
				}
			}
		}
	};

	/**
	 * Handles the reply to the refresh sent from onResume.
	 */
	CancelableCallback<APIResponseMessage> completeCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {

		@Override
		public void success(APIResponseMessage apiResponseMessage, Response response) {
			PulsaFreeLoader.dismissSpinnerDialog();
			if (apiResponseMessage != null && apiResponseMessage.status.equalsIgnoreCase("success")) {
				PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
				// Replaces the held user data so later reads see the refreshed offers.
				userMessage = apiResponseMessage.userMessage;
				final AppMessage appMessage = userMessage.appMap.get(appId);
				EventHelper.updateEventList(mActivity, (Double) apiResponseMessage.userMessage.getParamsValue("eventVersion", null));
				// The local appMessage shadows the field; the restart intent uses the field's id,
				// so the page reopens on the offer that was shown even when the refreshed map
				// lacks it.
				if (appMessage == null || appMessage.appId==null || !appMessage.appId.equals(appId) || appMessage.params.get("appStatus") == null) {
					Intent intent = mActivity.getIntent();
					intent.putExtra("appId", OffersAdAppPagerItemFragment.this.appMessage.getId());
					mActivity.finish();
					mActivity.startActivity(intent);
				} else {
					// Only an offer at status "install" with quiz set to true opens the quiz;
					// every other refreshed status restarts the activity.
					if (appMessage.params.get("appStatus").equals("install") && appMessage.quiz != null && appMessage.quiz) {
						mActivity.runOnUiThread(new Runnable() {
							@Override public void run() {
								try {
									OffersQuizFragment fragment = OffersQuizFragment.newInstance(mPosition, appId);
									FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
									transaction.replace(R.id.fragment_container, fragment);
									transaction.addToBackStack(null);
									// Committing while allowing state loss means the transaction
									// is still applied if the activity has already saved its
									// state.
									transaction.commitAllowingStateLoss();
								} catch (Exception e) {
									StatsWrapper.logException(e);
									e.printStackTrace();
								}
							}
						});
					} else {
						Intent intent = mActivity.getIntent();
						intent.putExtra("appId", OffersAdAppPagerItemFragment.this.appMessage.getId());
						mActivity.finish();
						mActivity.startActivity(intent);
					}
				}
			}

		}

		@Override
		public void failure(RetrofitError error) {
			PulsaFreeLoader.dismissSpinnerDialog();
			// Same trimming as the claim failure: "Host: unreachable" becomes " unreachable".
			DialogFactory.getInstance().showErrorDialog(mActivity, (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
		}
	});

	/**
	 * Keeps at most one daily-moment request in flight; only an empty result or a failure clears
	 * it.
	 */
	Boolean hasBeenHere = false;

	/**
	 * Uses whole units on the bar: an offer topup of 5000.0 and earned 1500.75 give max 5000 and
	 * progress 1500.
	 */
	final void showProgressView(){
		if(appMessage.hasCompletedMoments()) {
			moneyEarnedView.setVisibility(View.VISIBLE);
			earnedInfoTxt.setText(Genie.getInstance().getStringValue("pager_screen", "pager_screen_info_txt", mActivity.getString(R.string.pager_screen_info_txt)));
			final Double earnedValue = appMessage.earnedAmount();
			// The currency icon arrives asynchronously and is set as the left drawable of the
			// earned text once it has loaded.
			imageLoader.loadImage(PulsaFreeUtils.getCurrencyImgUrl(mActivity,"pager_currency_white"), new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					earnedTxt.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(loadedImage), null, null, null);
				}
			});

			earnedTxt.setText(TextUtils.formatValue(earnedValue, userMessage.getCurrencyDecimal()));
			earnedProgress.setMax(appMessage.getTopupValue().intValue());
			earnedProgress.setProgress(earnedValue.intValue());
		}

	}

	// Continues to the offer when the alert dialog reports button tag 1
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// An empty bundle leaves the tag at 0, so dismissing the alert without a button does
			// nothing.
			int buttonId = 0;
			if (!data.isEmpty())
				buttonId = data.getInt("DIALOG_TAG", 0);
			if (buttonId == 1) {
				// Uses the response saved by the claim callback before the alert was shown, so the
				// redirect URL is the same as without the alert.
				gotoNextStep(PulsaFreeUtils.loadAPIResponseMessage());
			}
		}
	};

	/**
	 * For app ads, the redirectUrl from the response params is opened; without it the activity
	 * closes.
	 */
	final void gotoNextStep(APIResponseMessage apiResponseMessage) {
		if(appMessage.getAdType().equalsIgnoreCase("app")){
			if (apiResponseMessage != null && apiResponseMessage.params != null && apiResponseMessage.params.get("redirectUrl") != null) {
				String url = (String) apiResponseMessage.params.get("redirectUrl");
				if (!url.startsWith("https://") && !url.startsWith("http://")) {
					url = "http://" + url;
				}
				// Goes to the store when the offer has no playUrl or the redirect host is
				// play.google.com; otherwise the page loads in the WebView.
				if (appMessage!=null && appMessage.playUrl==null || Uri.parse(url).getHost().equals("play.google.com")) {
					openPlayStore(mWebView,url);
				} else {
					// The spinner stays until the WebView client sees a store URL and dismisses
					// it.
					PulsaFreeLoader.showSpinnerDialog(mActivity, true);
					mWebView.loadUrl(url);
				}
			} else {
				mActivity.finish();
			}
		} else {
			// Non-app ads store the redirect as the offer URL and let NavHelper open it; with no
			// params the offer keeps its own URL.
			if (apiResponseMessage != null && apiResponseMessage.params != null) {
				appMessage.url = (String) apiResponseMessage.params.get("redirectUrl");
			}
			NavHelper.getInstance().prioritize(fragmentActivity,appMessage);
		}
	}

	@Override
	public void onDailyMomentEnabled(final Moment moment, int position) {
		// On a non-empty result the moments are kept in the shared map under "appId~momentName",
		// e.g. "a1~data", and the progress panel and list are redrawn on the UI thread.
		try {
			if(!hasBeenHere) {
				hasBeenHere=true;
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						String timestamp = String.valueOf(System.currentTimeMillis());
						getAdService().getMoments(appMessage.getAppId(),moment.getName(),DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, new CancelableCallback<AppMoment>(new Callback<AppMoment>() {

							@Override public void success(AppMoment appMoment, Response response) {
								if(appMoment!=null && appMoment.getMoments()!=null && !appMoment.getMoments().isEmpty()){
									Map<String,AppMoment> appMomentsMap = LadoooContext.getInstance().getAppMomentsMap();
									// Starts a new map when the shared context has none yet, and
									// stores it back below either way.
									if(appMomentsMap == null){
										appMomentsMap = new HashMap<>();
									}
									List<UserMoment> dailyDataMoments = appMoment.getAppMomentsByName("data");
									List<UserMoment> dailyRetentionMoments = appMoment.getAppMomentsByName("retention");
									if(dailyDataMoments!=null && !dailyDataMoments.isEmpty()){
										appMomentsMap.put(dailyDataMoments.get(0).getAppId()+"~"+dailyDataMoments.get(0).getMomentName(), appMoment);
									}
									if(dailyRetentionMoments!=null && !dailyRetentionMoments.isEmpty()){
										appMomentsMap.put(dailyRetentionMoments.get(0).getAppId() + "~" + dailyRetentionMoments.get(0).getMomentName(), appMoment);
									}

									LadoooContext.getInstance().setAppMomentsMap(appMomentsMap);

									mActivity.runOnUiThread(new Runnable() {
										@Override public void run() {
											showProgressView();
											adapter.updateDailyMoment();
										}
									});
								} else hasBeenHere = false;
							}

							@Override public void failure(RetrofitError error) {
								DialogFactory.getInstance().showErrorDialog(mActivity, (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
								hasBeenHere = false;
							}
						}));

					}
				});

			}
		} catch(Exception e){
			StatsWrapper.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Hands store links to openPlayStore; returning false still lets the WebView load the URL
	 * itself.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Matches either the market scheme or the play.google.com host.
			if(Uri.parse(url).getScheme().equals("market") || Uri.parse(url).getHost().equals("play.google.com")){
				PulsaFreeLoader.dismissSpinnerDialog();
				openPlayStore(view,url);
			}
			return false;
		}

		@Override public void onLoadResource(WebView webView, String s) {
		}
	}

	/**
	 * Opens the URL through an ACTION_VIEW intent; if that throws, loads the web store instead,
	 * where a market URI with host "details" and query "id=x" becomes the store apps path ending
	 * in "details?id=x".
	 */
	private void openPlayStore(WebView view, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// The WebView's context is cast to Activity to start the intent.
			Activity activity = (Activity) view.getContext();
			activity.startActivity(intent);
		} catch (Exception e) {
			StatsWrapper.logException(e);
			Uri uri = Uri.parse(url);
			view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
		}
	}

	/**
	 * Shows the permission dialog when the remote flag, which defaults to the real usage
	 * permission, is false and the user has not dismissed it before; otherwise it sends the claim.
	 */
	final void checkUsagePermission(final Context context) {
		if (!Genie.getInstance().getBooleanValue("app_status_screen","app_status_permission",LadoooUtils.getInstance().hasAppUsagePermission(context)) && !LadoooContext.getInstance().isPermissionDismissed()) {
			DialogFactory.getInstance().showUsagePermissionDialog(mActivity);
		} else {
			// The status button stays disabled until the claim callback re-enables it on success
			// or failure.
			appStatusList.findViewById(R.id.offerStatusBtn).setEnabled(false);
			PulsaFreeLoader.showSpinnerDialog(mActivity,Boolean.TRUE);
			String timestamp = String.valueOf(System.currentTimeMillis());
			getAdService().claim(appMessage.id, DeviceUtils.getIdentifier(mActivity),PulsaFreeUtils.getSecretKey(mActivity, timestamp),timestamp, cancelableCallback);
			Map<String,String> params = new HashMap<>();
			params.put("appId",appId);
			// Logs "offer.start" with this offer's appId right after the claim is sent, before any
			// reply.
			StatsWrapper.logEvent(mActivity,"offer.start",params);
		}
	}


}
