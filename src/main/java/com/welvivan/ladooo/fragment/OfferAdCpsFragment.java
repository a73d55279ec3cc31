/*
 * Shows one offer from the last stored API response and walks the user through its steps. onCreate
 * picks the offer, or its child, from that stored response, and initialize fills the header,
 * images and a list of moments. Tapping an enabled moment records its action and posts a claim. On
 * success the redirect URL from the new response goes to NavHelper, either at once or after an
 * alert dialog that posts tag 1 to mHandler. Every tap also sets beenHere, so the next onResume
 * posts a refresh; its result either opens the quiz fragment or restarts the activity for this
 * appId.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.helper.OnOfferItemInteractionListener;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.EventHelper;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.Moment;
import com.welvivan.model.UserMessage;
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.base.location.DeviceLocation;
import com.mitazo.base.location.LocationInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OfferAdCpsFragment extends MainFragment implements View.OnClickListener, PulsaFreeConstants {

    public TextView offerTitleTxt;
    public TextView offerDescTxt;
    public ImageView offerIcon;
    public ImageView offerBannerImg;
    public TextView pagerDescTaskTxt;

    protected RecyclerView appStatusList;
    ActionBarActivity fragmentActivity;
    OfferStatusListAdapter adapter;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Argument key for the position, read into mPosition and later handed on to
     * OffersQuizFragment.newInstance.
     */
    private static final String ARG_PARAM1 = "param1";

    int mPosition;
    String appId;

    /**
     * Read from the arguments in onCreate; when true the offer's child is shown in place of the
     * offer itself, if that child exists.
     */
    private boolean hasChildAd = false;
    static OfferAdCpsFragment mFragment;
    Activity mActivity;
    private WebView mWebView;

    /**
     * Set from the tapped moment before the claim is sent, and read back by gotoNextStep once the
     * claim succeeds.
     */
    private String action;

    UserMessage userMessage;
    AppMessage appMessage;

    /**
     * Marks that the user started an offer step, so the next onResume refreshes the data; onResume
     * clears it again after posting the request.
     */
    Boolean beenHere = false;

    /**
     * Stores this instance in the static mFragment. No child flag is put, so the offer itself is
     * shown.
     */
    public static OfferAdCpsFragment newInstance(int param1, String id) {
        OfferAdCpsFragment fragment = new OfferAdCpsFragment();
        mFragment = fragment;
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString("appId", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The child flag goes into the arguments, so it holds for this instance alone. It decides in
     * onCreate whether the child offer is shown.
     */
    public static OfferAdCpsFragment newInstance(int param1, boolean hasChild, String id) {
        OfferAdCpsFragment fragment = new OfferAdCpsFragment();
        mFragment = fragment;
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString("appId", id);
        args.putBoolean("hasChildAd", hasChild);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the reply to the claim posted by onOfferInteraction, and is cancelled in onDestroy.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(final APIResponseMessage message, final Response response) {
            PulsaFreeLoader.dismissSpinnerDialog(mActivity, mActivity.findViewById(R.id.app_status_panel));
            if (message != null && message.getStatus().equalsIgnoreCase("success")) {
                // The response is stored before any alert is shown because the alert path
                // continues through mHandler, and mHandler reloads this stored response rather
                // than receiving message.
                PulsaFreeUtils.writeAPIResponseMessage(message);

                // Whether an alert is shown depends on the offer loaded in onCreate, not on the
                // claim response.
                if (appMessage.getValue("alertMsg", null) != null) {
                    // show alert
                    DialogFactory.getInstance().showOfferAlertDialog(mActivity, mHandler, appMessage);
                } else {
                    gotoNextStep(message);
                }
                // Set only on a successful claim; a failed claim or a non-success status leaves it
                // as the tap left it.
                beenHere = true;
            }
        }

        @Override
        public void failure(final RetrofitError error) {
            // The spinner shown by the tap is dismissed on both outcomes, before any dialog
            // appears.
            PulsaFreeLoader.dismissSpinnerDialog(mActivity, mActivity.findViewById(R.id.app_status_panel));
            // The text after the first colon of the error message is shown, or all of it.
            DialogFactory.getInstance().showErrorDialog(mActivity, (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
        }
    });

    /**
     * Receives taps on the moments list built in initialize, passing the adapter position of the
     * tapped row.
     */
    private OnOfferItemInteractionListener momentItemInteractionListener = new OnOfferItemInteractionListener() {

        @Override
        public void onOfferInteraction(int position) {
            // Set before the enabled check, so even a tap on a disabled row makes the next
            // onResume post a refresh.
            beenHere = true;
            if (adapter.isEnabled(position)) {
                beenHere = true;
                String url = null;
                Moment moment = adapter.getItem(position);
                if (moment.getActionUrl() == null) {
                    url = appMessage.getUrl();
                } else {
                    url = moment.getActionUrl();
                }

                // The action is stored now because gotoNextStep runs later, from the claim
                // callback or from the alert handler.
                setAction(moment.getAction());

                PulsaFreeLoader.showSpinnerDialog(mActivity, mActivity.findViewById(R.id.app_status_panel));

                // One timestamp is used both as a parameter and as input to getSecretKey, so the
                // key and the sent time match; onResume does the same.
                final String txTs = String.valueOf(System.currentTimeMillis());
                getAdService().claim(appMessage.id,
                        DeviceUtils.getIdentifier(mActivity),
                        PulsaFreeUtils.getSecretKey(mActivity, txTs),
                        txTs,
                        cancelableCallback);

                // Logged when the claim is posted, not when it succeeds.
                Map<String, String> params = new HashMap<>();
                params.put("appId", appId);
                StatsWrapper.logEvent(mActivity, "offer.start", params);
            }
        }

    };

    /**
     * Handles the reply to the refresh posted in onResume and decides where the user goes next.
     */
    CancelableCallback<APIResponseMessage> completeCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(final APIResponseMessage appResponse, final Response response) {
            PulsaFreeLoader.dismissSpinnerDialog(mActivity, mActivity.findViewById(R.id.app_status_panel));
            // Only a "success" status is acted on. Any other status leaves the screen as it is.
            if (appResponse != null && appResponse.status.equalsIgnoreCase("success")) {

                PulsaFreeUtils.writeAPIResponseMessage(appResponse);

                userMessage = appResponse.userMessage;
                // The refreshed entry for this screen's appId; when it is missing or has no
                // appStatus, the activity is restarted.
                AppMessage updatedMessage = userMessage.appMap.get(appId);

                // The eventVersion value is cast to Double, so the response must hold a
                // floating-point number or null there.
                EventHelper.updateEventList(mActivity, (Double) appResponse.userMessage.getParamsValue("eventVersion", null));

                if (updatedMessage != null && updatedMessage.appId != null
                        && updatedMessage.appId.equals(appId)
                        && updatedMessage.params.get("appStatus") != null) {
                    Object appStatus = updatedMessage.params.get("appStatus");
                    // Only an "install" status on an offer whose quiz flag is true leads to the
                    // quiz; every other status restarts the activity.
                    if (appStatus.equals("install") && updatedMessage.quiz != null && updatedMessage.quiz) {
                        // Posted to the UI thread because the fragment transaction must run there.
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    OffersQuizFragment fragment = OffersQuizFragment.newInstance(mPosition, appId);
                                    FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.fragment_container, fragment);
                                    transaction.addToBackStack(null);
                                    // Allowing state loss lets the switch go ahead even if the
                                    // activity has already saved its state; the back stack entry
                                    // lets Back return here.
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    StatsWrapper.logException(e);
                                }
                            }
                        });
                    } else {
                        // Finishing and restarting with the same intent plus the appId rebuilds
                        // the screen from the response just stored.
                        final Intent intent = mActivity.getIntent();
                        intent.putExtra("appId", appMessage.getId());
                        mActivity.finish();
                        mActivity.startActivity(intent);
                    }

                } else {
                    final Intent intent = mActivity.getIntent();
                    intent.putExtra("appId", appMessage.getId());
                    mActivity.finish();
                    mActivity.startActivity(intent);
                }
            }
        }

        @Override
        public void failure(final RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog(mActivity, mActivity.findViewById(R.id.app_status_panel));
            // The prefix up to the first colon is dropped, e.g. "timeout: read failed" shows "
            // read failed", while a message with no colon is shown whole.
            DialogFactory.getInstance().showErrorDialog(mActivity, (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
        }
    });


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OfferAdCpsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mPosition and appId keep their defaults and hasChildAd stays false.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_PARAM1);
            appId = getArguments().getString("appId");
            hasChildAd = getArguments().getBoolean("hasChildAd");
        }

        // The offer data comes from the response stored by earlier calls, not from the arguments.
        APIResponseMessage appResponse = PulsaFreeUtils.loadAPIResponseMessage();
        // Without a stored response there is no offer to show, so the screen closes.
        if (appResponse == null) {
            // mActivity is already set here because onAttach runs before onCreate; after finish
            // the rest of setup is skipped.
            Toast.makeText(mActivity, mActivity.getString(R.string.app_error_txt), Toast.LENGTH_LONG).show();
            mActivity.finish();
            return;
        } else {
            userMessage = appResponse.userMessage;
        }

        if (hasChildAd) {
            appMessage = userMessage.appMap.get(appId).child;
        } else {
            appMessage = userMessage.appMap.get(appId);
        }

        // When the child is requested but absent, the screen falls back to the offer itself.
        if (appMessage == null) {
            appMessage = userMessage.appMap.get(appId);
        }

        // Icons and banners show the launcher icon while loading and on failure, are cached in
        // memory and on disk, and fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offer_status, container, false);

        // Any failure while binding views or filling them is logged, and the view is still
        // returned, possibly only partly filled.
        try {

            mWebView = (WebView) rootView.findViewById(R.id.webView1);
            mWebView.setWebViewClient(new MyWebViewClient());
            // The web view's links are checked by MyWebViewClient, set just above.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);

            appStatusList = (RecyclerView) rootView.findViewById(R.id.app_status_list);
            offerBannerImg = (ImageView)rootView.findViewById(R.id.offerBannerImg);
            offerIcon = (ImageView) rootView.findViewById(R.id.offerIcon);
            offerTitleTxt = (TextView) rootView.findViewById(R.id.offerTitleTxt);
            offerDescTxt = (TextView) rootView.findViewById(R.id.offerDescriptionTxt);
            offerDescTxt = (TextView) rootView.findViewById(R.id.offerDescriptionTxt);
            pagerDescTaskTxt = (TextView) rootView.findViewById(R.id.pagerDescTaskTxt);

            // Runs only after every view field is bound, since initialize writes to all of them.
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
            StatsWrapper.logException(e);
        }
        return rootView;
    }

    /**
     * Fills the header from appMessage; each text or image is hidden with GONE when its value is
     * null, so no empty space is kept.
     */
    private void initialize() {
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

        if (appMessage.getValue("pagerTaskDesc", null) != null) {
            pagerDescTaskTxt.setVisibility(View.VISIBLE);
            // Every "~" in the task text becomes the currency symbol, a space and the formatted
            // top-up value, e.g. "Earn ~ today" becomes "Earn " plus symbol, space, value and "
            // today".
            String desc = String.valueOf(appMessage.getValue("pagerTaskDesc", null)).replace("~", PulsaFreeUtils.getCurrencySymbol(mActivity) + " " + TextUtils.formatValue(appMessage.getTopupValue(), userMessage.getCurrencyDecimal()));
            pagerDescTaskTxt.setText(desc);
        } else {
            pagerDescTaskTxt.setVisibility(View.GONE);
        }

        if (appMessage.getImageUrl() != null) {
            offerIcon.setVisibility(View.VISIBLE);
            ImageViewAware imageViewAware = new ImageViewAware(offerIcon, false);
            imageLoader.displayImage(appMessage.getImageUrl(), imageViewAware, options, new SimpleImageLoadingListener());
        } else {
            offerIcon.setVisibility(View.GONE);
        }

        if (appMessage.getPagerBanner() != null) {
            offerBannerImg.setVisibility(View.VISIBLE);
            ImageViewAware imageViewAware = new ImageViewAware(offerBannerImg, false);
            imageLoader.displayImage(appMessage.getPagerBanner(), imageViewAware, options, new SimpleImageLoadingListener());
        } else {
            offerBannerImg.setVisibility(View.GONE);
        }


        // The adapter gets the offer and its moments, and reports taps back through
        // momentItemInteractionListener.
        adapter = new OfferStatusListAdapter(mActivity, appMessage, appMessage.getMoments(), momentItemInteractionListener);
        appStatusList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume but posts only when a step was started, such as after returning from
        // the app or page opened by the claim.
        if (beenHere) {
            PulsaFreeLoader.showSpinnerDialog(mActivity, mActivity.findViewById(R.id.app_status_panel));

            final String txTs = String.valueOf(System.currentTimeMillis());
            // Location fields are read from a fresh LocationInfo and sent with the refresh.
            DeviceLocation deviceLocation = new LocationInfo(mActivity).getLocation();

            getAdService().refreshPost(DeviceUtils.getIdentifier(mActivity),
                    PulsaFreeUtils.getSecretKey(mActivity, txTs),
                    txTs,
                    deviceLocation.getLatitude(),
                    deviceLocation.getLongitude(),
                    deviceLocation.getAddressLine1(),
                    deviceLocation.getCity(),
                    deviceLocation.getState(),
                    deviceLocation.getCountryCode(),
                    PulsaFreeUtils.getLocale(mActivity),
                    "",
                    DeviceInfo.getAndroidId(mActivity),
                    DeviceInfo.getNetworkCarrier(mActivity),
                    DataUtils.getAppInfo(mActivity),
                    completeCallback);

            // Called right after the request is posted, without waiting for its result.
            ServiceUtils.getInstance().updateRefreshParams(mActivity);
            // Cleared whether or not the refresh later succeeds, so one started step triggers one
            // refresh.
            beenHere = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the wrapped callback from acting on a claim reply that arrives after
        // the fragment is gone.
        cancelableCallback.cancel();
        cancelableCallback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is cast to ActionBarActivity so its support fragment manager can be used
        // for the quiz transaction and by NavHelper.
        mActivity = activity;
        fragmentActivity = (ActionBarActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link counts as a store link when its scheme is "market" or its host is
            // play.google.com.
            if (Uri.parse(url).getScheme()
                    .equals("market") || (Uri.parse(url)
                    .getHost().equals("play.google.com"))) {
                openPlayStore(view, url);
            }

            // Returning false lets the web view go on loading every URL itself, including store
            // links just handed to openPlayStore.
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

    }

    /**
     * Tries to open the URL with any app that handles ACTION_VIEW, and on failure loads a web
     * store page in the same web view.
     */
    private void openPlayStore(WebView view, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            ((Activity) view.getContext()).startActivity(intent);
        }
        catch (Exception e) {
            StatsWrapper.logException(e);
            Uri uri = Uri.parse(url);
            view.loadUrl("http://play.google.com/store/apps/"
                    + uri.getHost() + "?" + uri.getQuery());
        }
    }


    /**
     * Receives the result of the offer alert dialog opened from the claim callback.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int dialogTag = 0;

            Bundle data = msg.getData();
            if (!data.isEmpty()) {
                dialogTag = data.getInt("DIALOG_TAG", 0);
            }

            // Only tag 1 continues to the next step; an empty bundle yields tag 0, and every other
            // tag does nothing.
            switch (dialogTag) {
                case 1:
                    gotoNextStep(PulsaFreeUtils.loadAPIResponseMessage());
                    break;

                default:
            }
        }
    };

    final void gotoNextStep(APIResponseMessage appResponse) {
        // The redirect URL is written into appMessage so NavHelper receives the offer with the URL
        // from the latest response.
        String actionUrl = (String) appResponse.params.get("redirectUrl");
        appMessage.url = actionUrl;
        // Uses the action saved from the tapped moment, so setAction must have run first, as it
        // does in onOfferInteraction.
        NavHelper.getInstance().prioritize(fragmentActivity, getAction(), actionUrl, appMessage, false);
    }

    final void setAction(String action) {
        this.action = action;
    }

    private String getAction() {
        return action;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
