/*
 * Shows the onboarding pager together with one offer card, built from the API response message
 * that PulsaFreeUtils has stored, and drives the claim of that offer. onCreate routes the user
 * onward at once when there is no stored response, or when the onboarding offer is missing or
 * already installed. Otherwise it binds the views, sets up the pager and fills the card through
 * initialize. Pressing the action button leads to handleClick, which sends a claim;
 * cancelableCallback then opens the redirect, either in the WebView or in the Play Store, and sets
 * beenHere. On the next onResume, that flag triggers a refresh whose callback restarts this
 * activity on the third page.
 */
package com.welvivan.ladooo.orient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.MainFragmentActivity;
import com.welvivan.ladooo.activity.VerifyAuthFragmentActiivty;
import com.welvivan.ladooo.adapter.GettingStartedPagerAdapter;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.LadoooDbService;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.orient.views.OnSwipeTouchListener;
import com.welvivan.ladooo.utils.AnimationUtils;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.ladooo.views.CustomViewPager;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.Moment;
import com.bumptech.glide.Glide;
import com.mitazo.Genie;
import com.mitazo.base.device.DeviceInfo;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The appMessage field and the beenHere flag are shared between the click handlers, the two
 * Retrofit callbacks and onResume. This ties the claim request to the refresh that follows it.
 */
public class OnboardingOfferActivity extends MainFragmentActivity implements
		View.OnClickListener {

	GettingStartedPagerAdapter mPagerAdapter;
	CustomViewPager mPager;
	/**
	 * This is the offer currently on the card. Only initialize sets it. The claim, skip and
	 * callback code all read it, so initialize must have run before any of them.
	 */
	AppMessage appMessage;
	private CirclePageIndicator mPageIndicator;
	WebView webView;
	private View offerPointsView, offerWalletView, offerRibbonView, offerTitlePanel, offerActionView, bottomPanel, offerAppItemInfoPanel, bottomBack, topPanelBack, titlePanelBack;
	private TextView offerTitleTxt, offerDescTxt, offerActionBtn, offerPointsTxt, offerRewardTxt, offerWalletUptoTxt, offerInfoTxt, redirectTxt;
	private LinearLayout offerTilePanel;
	private ImageView offerIcon,offerBannerImg, offerCurrencyImg, offerTypeImg;
	ProgressBar progressbar;
	private TextView skipBtn;
	private View swipePanel;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * This is set after a claim succeeds or a moment action is dispatched. onResume reads it and
	 * clears it, so one refresh runs per return to this screen.
	 */
	Boolean beenHere = false;

	/**
	 * This client keeps page navigation inside the embedded WebView. It hands Play Store links to
	 * NavigationController.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link counts as a store link when it has the "market" scheme or the host
			// "play.google.com". Any other URL is left to the WebView.
			if (Uri.parse(url).getScheme().equals("market")
					|| "play.google.com".equals(Uri.parse(url).getHost())) {
				NavigationController.openPlayStore(view, url);
			}
			// The method returns false in every case, so the WebView itself still loads the URL,
			// including after a store link has been handed off.
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}

	/**
	 * This callback handles the response to the claim that handleClick sends. Nothing happens
	 * unless the message is non-null and its status equals "success", ignoring case.
	 */
	CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<>(
			new Callback<APIResponseMessage>() {
				@Override
				public void success(
						APIResponseMessage appAdsResponseMessage,
						Response response) {

					try {
						if (appAdsResponseMessage != null
								&& appAdsResponseMessage.getStatus()
										.equalsIgnoreCase("success")) {
							PulsaFreeUtils
									.writeAPIResponseMessage(appAdsResponseMessage);
							
							// The offer is saved to the database before any redirect, so the
							// record exists even if opening the link fails.
							LadoooDbService.getDbService().insertOrUpdateOffer(appMessage);
							if (appMessage.getAdType().equalsIgnoreCase("app")) {
								// For "app" offers, nothing more happens unless the response
								// params carry a "redirectUrl". Without one, the progress bar
								// stays visible and only beenHere is set.
								if (appAdsResponseMessage.params != null
										&& appAdsResponseMessage.params
												.get("redirectUrl") != null) {

									String url = (String) appAdsResponseMessage.params
											.get("redirectUrl");

									// Add an http scheme when the redirect link has none
									if (!url.startsWith("https://")
											&& !url.startsWith("http://")) {
										url = "http://" + url;
									}

									if ((appMessage.getPlayUrl() != null)
											&& !Uri.parse(url).getHost()
													.equals("play.google.com")) {
										webView.loadUrl(url);
									} else {
										// The progress bar is hidden here because the page leaves
										// this screen instead of loading in the WebView.
										progressbar.setVisibility(View.GONE);
										NavigationController.openPlayStore(webView,
												url);
									}
								}
		
							} else {

								// For any other ad type, the redirect URL replaces the offer's url
								// before NavHelper.prioritize dispatches the offer.
								String url = (String) appAdsResponseMessage.params
										.get("redirectUrl");
								appMessage.url = url;
								NavHelper.getInstance()
								.prioritize(
										OnboardingOfferActivity.this, appMessage);
							}

							
							// This is reached on every successful claim, whichever branch ran, so
							// the next onResume performs the refresh.
							beenHere = true;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// This takes the text after the first ':' of the error message, or all of a
					// message with no ':'.
					DialogFactory
							.getInstance()
							.showErrorDialog(
									OnboardingOfferActivity.this,
									PulsaFreeUtils.getErrorText(OnboardingOfferActivity.this, error));
					
				}
			});

	/**
	 * This callback handles the refresh started in onResume. On success it restarts this activity
	 * with the same intent.
	 */
	CancelableCallback<APIResponseMessage> completeCallback = new CancelableCallback<>(
			new Callback<APIResponseMessage>() {
				@Override
				public void success(APIResponseMessage responseMessage, Response response) {

					// The spinner shown in onResume is dismissed first, on both success and
					// failure.
					PulsaFreeLoader.dismissSpinnerDialog();
					try {
						if (responseMessage.status.equalsIgnoreCase("success")) {
							
							PulsaFreeUtils.writeAPIResponseMessage(responseMessage);
							// The relaunch reuses this activity's own intent and adds appId and
							// itemPosition 2. onCreate sees that extra, opens the third page and
							// locks paging.
							Intent intent = getIntent();
							intent.putExtra("appId", appMessage.getId());
							intent.putExtra("itemPosition", 2);
							// finish() only schedules the teardown, so the following startActivity
							// still runs from this instance.
							finish();
							startActivity(intent);
						} 
					} catch (Exception e) {
						StatsWrapper.logException(e);
						e.printStackTrace();
					}

				}

				@Override
				public void failure(RetrofitError error) {
					PulsaFreeLoader.dismissSpinnerDialog();
					DialogFactory.getInstance().showErrorDialog(
							OnboardingOfferActivity.this, PulsaFreeUtils.getErrorText(OnboardingOfferActivity.this, error));
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_getting_started);
		try {

			StatsWrapper.logScreen(this, "OrientationOffer");
			// This is the response message stored by an earlier API call. A null value means there
			// is no offer data to show.
			APIResponseMessage responseMessage = PulsaFreeUtils
					.loadAPIResponseMessage();
			// Without stored data, the offer screen opens, but this activity is not finished here.
			if (responseMessage == null) {
				NavigationController.openAppScreen(this, "ladooo://offer");
			} else {
				// handleSkip runs before any view is bound. When it finishes the activity,
				// onCreate still continues, because finish() does not return early.
				handleSkip(responseMessage.getOnBoardingOffer());
				swipePanel = findViewById(R.id.swipe_panel);
				offerTilePanel = (LinearLayout) findViewById(R.id.back);
				titlePanelBack = findViewById(R.id.titlePanelBack);
				topPanelBack = findViewById(R.id.topPanelBack);
				bottomBack = findViewById(R.id.bottomBack);
				offerAppItemInfoPanel = findViewById(R.id.bottomLeftBack);
				webView = (WebView) findViewById(R.id.webView1);
				webView.setWebViewClient(new MyWebViewClient());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				offerTitlePanel = findViewById(R.id.offerTitlePanel);
				offerTitleTxt = (TextView) findViewById(R.id.offerTitleTxt);
				offerDescTxt = (TextView) findViewById(R.id.offerDescriptionTxt);
				offerIcon = (ImageView) findViewById(R.id.offerIcon);
				offerRibbonView = findViewById(R.id.offerRibbonPanel);
				offerWalletView = findViewById(R.id.offerWalletPanel);
				offerCurrencyImg = (ImageView) findViewById(R.id.offerCurrencyImg);
				offerWalletUptoTxt = (TextView) findViewById(R.id.offerWalletUptoTxt);
				offerRewardTxt = (TextView) findViewById(R.id.offerWalletRibbonTxt);
				offerPointsView = findViewById(R.id.offerPointsPanel);
				offerPointsTxt = (TextView) findViewById(R.id.offerPointsRibbonTxt);
				offerInfoTxt = (TextView) findViewById(R.id.offerAppItemInfoTxt);
				offerBannerImg = (ImageView) findViewById(R.id.offerBannerImg);
				offerActionView = findViewById(R.id.offerActionPanel);
				offerActionBtn = (TextView) findViewById(R.id.offerItemGetItButton);
				offerActionBtn.setOnClickListener(this);
				offerTypeImg = (ImageView) findViewById(R.id.offerTypeImg);
				skipBtn = (TextView) findViewById(R.id.skipBtn);
				// The skip button shows unless the Genie boolean "enable_skip" under
				// "onboarding_screen" is false. It defaults to true.
				if (!Genie.getInstance().getBooleanValue("onboarding_screen",
						"enable_skip", true)) {
					skipBtn.setVisibility(View.GONE);
				} else {
					skipBtn.setVisibility(View.VISIBLE);
				}
				skipBtn.setOnClickListener(this);
				bottomPanel = findViewById(R.id.bottom_panel);
				progressbar = ((ProgressBar) findViewById(R.id.progressbar));
				redirectTxt = ((TextView) findViewById(R.id.redirectTxt));
				mPager = (CustomViewPager) findViewById(R.id.pager);
				mPageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
				// The pager is set to half the screen height. On a 1920-pixel-tall screen, that is
				// 960 pixels.
				ViewGroup.LayoutParams params = mPager.getLayoutParams();
				params.height = DeviceInfo.getScreenHeight(this) / 2;
				mPager.setLayoutParams(params);
				// The page list comes from Genie when it has "onboarding_list_items", and from the
				// bundled string array otherwise.
				List<String> onboardingList = Genie
						.getInstance()
						.getList(
								"onboarding_screen",
								"onboarding_list_items",
								Arrays.asList(getResources()
										.getStringArray(
												R.array.onboarding_list_items)));
				mPagerAdapter = new GettingStartedPagerAdapter(
						getSupportFragmentManager(), onboardingList);
				mPager.setAdapter(mPagerAdapter);
				// The start page is 0 unless the intent carries "itemPosition", which
				// completeCallback sets to 2.
				int itemPosition = 0;
				if (getIntent().hasExtra("itemPosition")) {
					itemPosition = getIntent().getExtras().getInt("itemPosition");
				}
				mPager.setCurrentItem(itemPosition);
				mPager.setOffscreenPageLimit(0);
				mPageIndicator.setViewPager(mPager);
				mPageIndicator.setSnap(true);
				// The page listener is attached further down, after setCurrentItem. The initial
				// page therefore raises no onPageSelected, and this branch sets the background
				// panels itself.
				if (getIntent().hasExtra("itemPosition")) {
					mPager.setPagingEnabled(false);
					swipePanel.setEnabled(false);
					mPageIndicator.setVisibility(View.GONE);
					skipBtn.setVisibility(View.GONE);
					handleFirstPos();
				}
				// The listener sits on the indicator, which is bound to the pager, so page changes
				// reach it.
				mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// instantiateItem returns the fragment for the position, which is cast to
						// the adapter's listener type. The fragment is told it is visible before
						// the panel visibility changes.
						GettingStartedPagerAdapter.OnViewChangeListener listener = (GettingStartedPagerAdapter.OnViewChangeListener) mPagerAdapter
								.instantiateItem(mPager, position);

						if (listener != null) {
							listener.onViewVisible(position);
						}
						// Only positions 0 to 2 change the background panels. Any further page
						// leaves them as they were.
						switch (position) {
						case 0:
							handleFirstPos();
							break;
						case 1:
							handleSecondPos();
							break;
						case 2:
							handleThirdPos();
							break;
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				// Swipes on the panel above the pager are turned into page changes. This gives a
				// second way to page, besides dragging the pager.
				swipePanel.setOnTouchListener(new OnSwipeTouchListener(this) {
					@Override
					public void onSwipeLeft() {
						// At the last child, the index jumps to the child count. Otherwise it
						// advances by one. With 3 children at item 1, next is 2; at item 2, next
						// is 3.
						int next = mPager.getCurrentItem() + 1 == mPager.getChildCount() ? mPager.getChildCount() : mPager.getCurrentItem() + 1;
						mPager.setCurrentItem(next);
					}

					@Override
					public void onSwipeRight() {
						int prev = mPager.getCurrentItem() - 1 == 0 ? 0 : mPager.getCurrentItem() - 1;
						mPager.setCurrentItem(prev);
					}
				});
				// The card is filled last, after all views it writes to are bound.
				initialize(responseMessage.getOnBoardingOffer());
			}
		} catch (Exception e) {
			StatsWrapper.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * This method fills the offer card from an offer. Each part is shown when its data exists and
	 * hidden otherwise. Any exception is logged and stops the remaining steps.
	 */
	private void initialize(AppMessage appMessage) {
		try{
		this.appMessage = appMessage;

		String appItemTopupValueStr;
		if (appMessage.getName() != null) {
			offerTitleTxt.setVisibility(View.VISIBLE);
			offerTitleTxt.setText(appMessage.getName());
		} else {
			offerTitleTxt.setVisibility(View.GONE);
		}
		if (appMessage.getDescription() != null) {
			offerDescTxt.setVisibility(View.VISIBLE);
			offerDescTxt.setText(appMessage.getDescription());
		} else {
			offerDescTxt.setVisibility(View.GONE);
		}
		if (appMessage.getImageUrl() != null) {
			offerIcon.setVisibility(View.VISIBLE);
			Glide.with(this).load(appMessage.getImageUrl()).placeholder(R.drawable.ic_launcher).into(offerIcon);
		} else {
			offerIcon.setVisibility(View.GONE);
		}
		// The top-up value is formatted once. It is reused for the wallet ribbon and for the "~"
		// substitution in the info text.
		appItemTopupValueStr = TextUtils.formatValue(
				appMessage.getTopupValue(),
				PulsaFreeUtils.getCurrencyDecimal());
		// A positive top-up shows the wallet ribbon. Otherwise the points ribbon shows when points
		// exist, and the whole ribbon is hidden when points are null.
		if (appMessage.getTopupValue() > 0) {
			offerRibbonView.setVisibility(View.VISIBLE);
			offerPointsView.setVisibility(View.GONE);
			offerWalletView.setVisibility(View.VISIBLE);
			offerWalletView.setBackgroundResource(TextUtils.getImageId(this,
					"wallet_ribbon_icon"));

			ImageViewAware options = new ImageViewAware(offerCurrencyImg, false);

			imageLoader.displayImage(
					PulsaFreeUtils.getCurrencyImg(this,
							"offerwall_currency_icon"), options,
					new SimpleImageLoadingListener());

			offerRewardTxt.setText(appItemTopupValueStr);
		} else {
			offerRibbonView.setVisibility(View.VISIBLE);
			offerWalletView.setVisibility(View.GONE);
			if (appMessage.getPoints() != null) {
				offerPointsView.setVisibility(View.VISIBLE);
				String points = TextUtils.formatValue(appMessage.getPoints(),
						PulsaFreeUtils.getCurrencyDecimal());
				offerPointsTxt.setText(points);
			} else {
				offerRibbonView.setVisibility(View.GONE);
			}
		}
		String appItemInfoTxt;
		// The text comes from the current moment's description when there is a moment. Visibility,
		// however, depends only on the offer's own "appItemInfo" value.
		if (appMessage.getCurrentMoment() != null) {
			appItemInfoTxt = appMessage.getCurrentMoment().getDesc();
		} else {
			appItemInfoTxt = (String) appMessage.getValue("appItemInfo", null);
		}
		if (appMessage.getValue("appItemInfo", null) != null) {
			offerInfoTxt.setVisibility(View.VISIBLE);
			// Every "~" becomes the currency symbol, a space and the formatted top-up. For
			// example, "Win ~ today" becomes "Win <symbol> <value> today".
			appItemInfoTxt = appItemInfoTxt.replace("~", PulsaFreeUtils
					.getCurrencySymbol(this)
					+ " "
					+ appItemTopupValueStr);
			// Only the first "UPTO" is bolded, spanning its four characters.
			if (appItemInfoTxt.indexOf("UPTO") != -1) {

				SpannableStringBuilder sb = new SpannableStringBuilder(
						appItemInfoTxt);
				sb.setSpan(new StyleSpan(Typeface.BOLD),
						appItemInfoTxt.indexOf("UPTO"), appItemInfoTxt.indexOf("UPTO") + 4,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE); // Span to make text
															// bold
				offerInfoTxt.setText(sb);
			} else {
				offerInfoTxt.setText(appItemInfoTxt);
			}
		} else {
			offerInfoTxt.setVisibility(View.GONE);
		}
		// The banner image, like the icon, loads through Glide with the launcher icon as
		// placeholder.
		if (appMessage.getOfferWallBanner() != null) {
			offerBannerImg.setVisibility(View.VISIBLE);
			Glide.with(this).load(appMessage.getOfferWallBanner()).placeholder(R.drawable.ic_launcher).into(offerBannerImg);
		} else {
			offerBannerImg.setVisibility(View.GONE);
		}
		if (appMessage.getAdType().equalsIgnoreCase("coupon")) {
			offerTypeImg.setVisibility(View.VISIBLE);
			offerTypeImg.setImageResource(R.drawable.ic_coupon);
		} else {
			offerTypeImg.setVisibility(View.GONE);
		}
		// The button label comes from the current moment when there is one, otherwise from the
		// offer's "getItBtn" value. A null label hides the button.
		String getItBtnTxt;
		if (appMessage.getCurrentMoment() != null) {
			getItBtnTxt = appMessage.getCurrentMoment().getPagerBtnTxt();
		} else {
			getItBtnTxt = (String) appMessage.getValue("getItBtn", null);
		}
		if (getItBtnTxt != null) {
			offerActionBtn.setVisibility(View.VISIBLE);
			offerActionBtn.setText(getItBtnTxt);
			if (appMessage.getAdType().equalsIgnoreCase("app_refer")) {
				offerActionBtn.setBackgroundResource(R.drawable.green_btn_bg);
				offerActionBtn.setPadding(
						(int) getResources().getDimension(R.dimen.padding),
						(int) getResources().getDimension(R.dimen.refer_padding_top),
						(int) getResources().getDimension(R.dimen.padding),
						(int) getResources().getDimension(R.dimen.refer_padding_bottom));
			} else {
				offerActionBtn.setBackgroundResource(R.drawable.getit_bg);
				offerActionBtn.setPadding(
						(int) getResources().getDimension(R.dimen.padding),
						(int) getResources().getDimension(R.dimen.get_it_padding_top),
						(int) getResources().getDimension(R.dimen.padding),
						(int) getResources().getDimension(R.dimen.get_it_padding_bottom));
			}

		} else {
			offerActionBtn.setVisibility(View.GONE);
		}
		// The action panel is hidden only when both the button label and the info text are null.
		if (getItBtnTxt == null && appItemInfoTxt == null) {
			offerActionView.setVisibility(View.GONE);
		} else {
			offerActionView.setVisibility(View.VISIBLE);
		}
		// The title panel stays visible if any one of name, description or image URL is present.
		if (appMessage.getName() == null && appMessage.getDescription() == null
				&& appMessage.getImageUrl() == null) {
			offerTitlePanel.setVisibility(View.GONE);
		} else {
			offerTitlePanel.setVisibility(View.VISIBLE);
		}
		if (appMessage.isCps()) {
			offerWalletUptoTxt.setVisibility(View.VISIBLE);
		} else {
			offerWalletUptoTxt.setVisibility(View.GONE);
		}
		}catch(Exception e){
			StatsWrapper.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * This method leaves the onboarding screen when there is no offer, or when its install is
	 * completed; otherwise it does nothing. With OTP enabled, it opens verification under request
	 * code 14. Without OTP, it finishes and opens the contacts screen or the offer screen.
	 */
	private void handleSkip(AppMessage onboardingOffer) {
		if ( onboardingOffer == null || (onboardingOffer != null && onboardingOffer.isInstallCompleted())) {
				if (PulsaFreeUtils.isOtpEnabled(this)) {
					Intent loginIntent = new Intent(this,
							VerifyAuthFragmentActiivty.class);
					loginIntent.putExtra("appMessage", onboardingOffer);
					// This screen stays until the result arrives; onActivityResult finishes it.
					startActivityForResult(loginIntent, 14);
				} else {
					String screen = Genie
							.getInstance()
							.getBooleanValue("onboarding_screen",
									"enable_contacts", false) ? "ladooo://contacts"
							: "ladooo://offer";
					final Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(screen));
					finish();
					startActivity(intent);
				}
		}
	}

	/**
	 * On the first page, all four background panels are hidden.
	 */
	final void handleFirstPos() {
		titlePanelBack.setVisibility(View.GONE);
		bottomBack.setVisibility(View.GONE);
		topPanelBack.setVisibility(View.GONE);
		offerAppItemInfoPanel.setVisibility(View.GONE);
	}

	/**
	 * On the second page, the title and bottom backgrounds show.
	 */
	final void handleSecondPos() {
		titlePanelBack.setVisibility(View.VISIBLE);
		bottomBack.setVisibility(View.VISIBLE);
		topPanelBack.setVisibility(View.GONE);
		offerAppItemInfoPanel.setVisibility(View.GONE);
	}

	/**
	 * On the third page, the top background and the item info panel show.
	 */
	final void handleThirdPos() {
		titlePanelBack.setVisibility(View.GONE);
		topPanelBack.setVisibility(View.VISIBLE);
		bottomBack.setVisibility(View.GONE);
		offerAppItemInfoPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * This handles the verification screen started by handleSkip. Other request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Result from the verification screen
			if (requestCode == 14) {
				if (resultCode == RESULT_OK) {
					// On RESULT_OK, the verified flag is read from the "verify" extra (false when
					// absent) and stored. Then the same contacts-or-offer choice as handleSkip is
					// made. A cancel just closes this screen.
					boolean isVerified = data.getBooleanExtra("verify", false);
					LadoooContext.getInstance().setLoginVerified(isVerified);
					String screen = Genie
							.getInstance()
							.getBooleanValue("onboarding_screen",
									"enable_contacts", false) ? "ladooo://contacts"
							: "ladooo://offer";
					final Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(screen));
					startActivity(intent);
					finish();
				} else if (resultCode == RESULT_CANCELED) {
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			StatsWrapper.logException(e);
		}
	}
	
	/**
	 * The action button either claims the offer, closes the screen or dispatches the moment's
	 * action, depending on the current moment. The skip button swaps in the next onboarding offer.
	 */
	@Override
	public void onClick(View v) {
		if (v == offerActionBtn) {

			// Before branching, the card's top margin is set to twice tab_padding_left_right, with
			// margin_small on both sides.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) offerTilePanel.getLayoutParams();
			params.setMargins((int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.tab_padding_left_right) * 2, 
							(int) getResources().getDimension(R.dimen.margin_small), 0);
			offerTilePanel.setLayoutParams(params);
			Moment currentMoment = appMessage.getCurrentMoment();
			// An offer without a current moment is claimed, as one whose moment has no status.
			if (currentMoment != null && currentMoment.isPendingMoment()) {
				finish();

			} else if (currentMoment == null || currentMoment.getStatus() == null
					|| currentMoment.getStatus().equalsIgnoreCase("install")) {
				checkUsagePermission(this);
			} else {
				// The moment's action URL is used when set, otherwise the offer URL. A null action
				// falls back to "app~external".
				String pageToLoad = currentMoment.getActionUrl() == null ? appMessage.getUrl()
						: currentMoment.getActionUrl();
				String action = currentMoment.getAction() == null ? "app~external"
							: currentMoment.getAction();
				NavHelper.getInstance().prioritize(this,
						action, pageToLoad, appMessage, true);
				beenHere = true;
			}
		} else if (v == skipBtn) {
			// The offer id is marked as skipped in the map and the map is written back to
			// LadoooContext.
			Map<String, Boolean> skippedOffers = LadoooContext.getInstance().getSkippedOffers();
			skippedOffers.put(appMessage.id, true);
			LadoooContext.getInstance().setSkippedOffers(skippedOffers);
			APIResponseMessage responseMessage = PulsaFreeUtils
					.loadAPIResponseMessage();
			// The stored response is read again, so the offer shown next depends on what
			// getOnBoardingOffer returns now.
			if (responseMessage == null) {
				NavigationController.openAppScreen(this, "ladooo://offer");
			} else {
				AppMessage onBoardingOffer = responseMessage.getOnBoardingOffer();
				// With no offer left, handleSkip(null) leaves the screen.
				if (onBoardingOffer == null) {
					handleSkip(onBoardingOffer);
				} else {
					// The card slides out, is refilled, then slides in. The same panel carries the
					// new offer's content.
					AnimationUtils.getInstance().slideOutLeft(getApplicationContext(), offerTilePanel);
					initialize(responseMessage.getOnBoardingOffer());
					AnimationUtils.getInstance().slideInRight(getApplicationContext(), offerTilePanel);
				}
			}
		}
	}
	
	/**
	 * This method starts the claim. It hides the paging controls, shows the bottom panel with a
	 * tinted spinner, sends the request and sets up the redirect label.
	 */
	private void handleClick() {
		try {
			StatsWrapper.logEvent(this, "orientationOffer.start");
			mPageIndicator.setVisibility(View.GONE);
			skipBtn.setVisibility(View.GONE);
			mPager.setEnabled(false);
			bottomPanel.setVisibility(View.VISIBLE);
			progressbar.getIndeterminateDrawable().setColorFilter(
					Color.parseColor("#ea1e51"),PorterDuff.Mode.SRC_IN);
			// The same millisecond timestamp is passed both as a value and into getSecretKey, so
			// the two sent values match.
			String now = String.valueOf(System.currentTimeMillis());
			getAdService().claim(appMessage.id, DeviceUtils.getIdentifier(this),
					PulsaFreeUtils.getSecretKey(this, now), now,
					cancelableCallback);

			// The claim is already sent before this label is built, so a problem here does not
			// stop the request. The "~" in the text and the character after it are covered by the
			// Play Store icon.
			final String redirectText = Genie.getInstance().getStringValue("onboarding_screen", "redirect_text", getString(R.string.redirect_txt));
			Bitmap playStoreIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_play_store);

	        SpannableStringBuilder ssb = new SpannableStringBuilder(redirectText);
	        // Replace the "~" marker with the Play Store icon
	        ssb.setSpan(new ImageSpan(playStoreIcon), redirectText.indexOf("~"),redirectText.indexOf("~") + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        redirectTxt.setText(ssb, TextView.BufferType.SPANNABLE);

		} catch (Exception e) {
			StatsWrapper.logException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The claim starts directly when the Genie boolean "app_status_permission" is true (its
	 * default) or the permission prompt was dismissed. Otherwise the usage permission dialog is
	 * shown instead.
	 */
	private void checkUsagePermission(Context context) {
			if (Genie.getInstance().getBooleanValue("app_status_screen",
					"app_status_permission", true)
					|| LadoooContext.getInstance().isPermissionDismissed()) {
					handleClick();
			} else {
				DialogFactory.getInstance().showUsagePermissionDialog(this);
			}
	}

	/**
	 * The refresh runs only when beenHere is set. It passes zero coordinates and empty strings for
	 * the fields it has no value for.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try{
		if(beenHere){
			PulsaFreeLoader.showSpinnerDialog(OnboardingOfferActivity.this,
					false);
			String now = String.valueOf(System.currentTimeMillis());
			getAdService().refreshPost(DeviceUtils.getIdentifier(this),
					PulsaFreeUtils.getSecretKey(this, now), now, 0.0, 0.0, "", "", "", "",
					PulsaFreeUtils.getLocale(this), "",
					DeviceInfo.getAndroidId(this), DeviceInfo.getNetworkCarrier(this),
					DataUtils.getAppInfo(this), completeCallback);
			PulsaFreeUtils.updateRefreshParamsAsync(this);
			// The flag is cleared right after the request is sent, so a second resume does not
			// repeat the refresh.
			beenHere = false;
		}
		} catch(Exception e) {
			StatsWrapper.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * This records that the back-exit toast was already shown. The next back press then goes
	 * through.
	 */
	private boolean backPressed = false;

	@Override
	public void onBackPressed(){
	  // With back-stack entries present, back acts normally. With none, the first press only shows
	  // a toast and the second press exits.
	  if (backPressed || getSupportFragmentManager().getBackStackEntryCount() > 1) {
		  super.onBackPressed();
	      backPressed = false;
	      
	    } else if (getSupportFragmentManager().getBackStackEntryCount() == 1)  {
	    	super.onBackPressed();
	    	backPressed = false;
	    } else {
		    backPressed = true;
		  Toast.makeText(getApplicationContext(), getString(R.string.back_press1), Toast.LENGTH_SHORT).show();
		}
	}

}
