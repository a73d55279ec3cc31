/*
 * Shows one featured offer, found by the app id from the fragment arguments inside the stored API
 * response, and lets the user start it or skip it. onCreate reads the id and builds the image
 * options. onCreateView binds the views and then calls initialize to fill them, so the id and
 * options must exist before binding. Starting sends a claim whose callback stores the new response
 * and then opens the redirect in the embedded WebView or the Play Store, or hands the offer to
 * NavHelper. That sets beenHere, so the next onResume posts one refresh whose callback restarts
 * the activity to redraw the offer; skipping logs an event and finishes with RESULT_OK.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.FeaturedOfferFragmentActivity;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooDbService;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.ladooo.views.CustomWebViewClient;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeaturedOfferFragment extends MainFragment implements View.OnClickListener {

    /**
     * The offer on screen, set by initialize and read by handleClick and the claim callback, which
     * therefore assume initialize found it.
     */
    AppMessage appMessage;
    /**
     * Set once a claim succeeds or a non-install action is prioritized; onResume reads it to
     * trigger a single refresh and then clears it.
     */
    boolean beenHere;
    private String appId;
    private View offerRewardPanel;
    private ImageView offerCurrency;
    private ImageView offerIcon;
    private TextView offerRewardAmt;
    private TextView offerTitle;
    private TextView offerDesc;
    private TextView featuredOfferTitle;
    private TextView offerItemInfo;
    private TextView offerBtn;
    private TextView skipBtn;
    /**
     * Receives redirect URLs from the claim response when they are not Play Store links.
     */
    WebView webView;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * The app id goes into the arguments bundle under "appId", the key onCreate reads back, so it
     * survives the fragment being re-created by the framework.
     */
    public static FeaturedOfferFragment newInstance(String appId) {
        FeaturedOfferFragment featuredOfferFragment = new FeaturedOfferFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        featuredOfferFragment.setArguments(bundle);
        return featuredOfferFragment;
    }

    public FeaturedOfferFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appId = getArguments().getString("appId");
        }

        // Images are cached in memory and on disk, scaled to fit exactly, decoded as RGB_565 (2
        // bytes per pixel instead of 4 for ARGB_8888) and faded in over 300 ms.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_featured, container, false);

        offerRewardPanel = view.findViewById(R.id.offer_reward_panel);
        offerCurrency = (ImageView) view.findViewById(R.id.offer_currency_txt);
        offerRewardAmt = (TextView) view.findViewById(R.id.offer_reward_amt);
        offerIcon = (ImageView) view.findViewById(R.id.offer_icon);
        offerTitle = (TextView) view.findViewById(R.id.offer_title);
        offerDesc = (TextView) view.findViewById(R.id.offer_description);
        featuredOfferTitle = (TextView) view.findViewById(R.id.offer_featured_offer_title);
        offerItemInfo = (TextView) view.findViewById(R.id.offer_item_desc);
        offerBtn = (TextView) view.findViewById(R.id.offer_start_btn);
        // Both buttons share this fragment's onClick, which tells them apart by reference.
        offerBtn.setOnClickListener(this);
        skipBtn = (TextView) view.findViewById(R.id.offer_skip);
        skipBtn.setOnClickListener(this);
        webView = (WebView)view.findViewById(R.id.webView);
        webView.setWebViewClient(new CustomWebViewClient());
        // Redirect pages from the claim load here, so JavaScript and overview-mode scaling apply
        // to them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Must run after every findViewById above, since initialize writes into these fields.
        initialize();
        return view;
    }

    /**
     * On a missing stored response or a missing offer for appId it shows the error toast, finishes
     * the activity and returns before touching any view. Otherwise each view whose data is null
     * keeps its layout defaults.
     */
    private void initialize() {
        APIResponseMessage apiResponseMessage = PulsaFreeUtils
                .loadAPIResponseMessage();
        if (apiResponseMessage == null) {
            Toast.makeText(mActivity,
                    mActivity.getString(R.string.app_error_txt),
                    Toast.LENGTH_LONG).show();
            mActivity.finish();
            return;
        }
        appMessage = apiResponseMessage.getUserMessage()
                .getAppMap().get(appId);
        if (appMessage == null) {
            Toast.makeText(mActivity,
                    mActivity.getString(R.string.app_error_txt),
                    Toast.LENGTH_LONG).show();
            mActivity.finish();
            return;
        }

        if (appMessage.getName() != null) {
            offerTitle.setVisibility(View.VISIBLE);
            offerTitle
                    .setText(appMessage.getName());
        }
        if (appMessage.getDescription() != null) {
            offerDesc.setVisibility(View.VISIBLE);
            offerDesc.setText(appMessage.getDescription());
        }
        if (appMessage.getImageUrl() != null) {
            ImageViewAware imageViewAware = new ImageViewAware(offerIcon, false);
            imageLoader.displayImage(appMessage.getImageUrl(),
                    imageViewAware, options, new SimpleImageLoadingListener());
        }

        // The current moment's value wins over the offer's top-up value; e.g. a moment worth 5 on
        // an offer with top-up 10 shows 5.
        Double rewardValue = appMessage.getCurrentMoment() == null ? appMessage
                .getTopupValue()
                : appMessage.getCurrentMoment().getValue();

        String topupValue = TextUtils.formatValue(rewardValue,
                PulsaFreeUtils.getCurrencyDecimal());

        // The reward panel and currency icon only appear for a positive reward; a zero reward
        // leaves them as the layout has them.
        if (rewardValue > 0) {
            offerRewardPanel.setVisibility(View.VISIBLE);
            offerRewardAmt.setText(topupValue);

            ImageViewAware currencyIcon = new ImageViewAware(offerCurrency,
                    false);
            imageLoader.displayImage(PulsaFreeUtils.getCurrencyImgUrl(mActivity,
                    "currency_icon"), currencyIcon, options, new SimpleImageLoadingListener());
        }

        // Genie returns a configurable string looked up by screen and key, with the bundled
        // resource passed as the default.
        featuredOfferTitle.setText(Genie
                .getInstance()
                .getStringValue("featured_offer_screen",
                        "featured_title",
                        mActivity.getString(R.string.featured_offer_title)));

        // Item info comes from the moment's description when a moment exists, otherwise from the
        // offer's "appItemInfo" value.
        String text = appMessage.getCurrentMoment() != null ? appMessage
                .getCurrentMoment().getDesc()
                : (String) appMessage.getValue("appItemInfo", null);

        if (text != null) {
            // The symbol is prefixed and the result replaces every "~"; e.g. text "Get ~ free"
            // with symbol "$" and value "5" becomes "Get $ 5 free".
            topupValue = PulsaFreeUtils.getCurrencySymbol(mActivity) + " "
                    + topupValue;
            text = text.replace("~", String.format(topupValue));
            offerItemInfo.setText(text);
        }

        // The button label follows the same moment-first rule with "getItBtn" as the fallback key;
        // a null label keeps the layout text.
        text = appMessage.getCurrentMoment() != null ? appMessage
                .getCurrentMoment().getPagerBtnTxt()
                : (String) appMessage.getValue("getItBtn", null);

        if (text != null) {
            offerBtn.setText(text);
        }

        skipBtn.setText(Genie
                .getInstance()
                .getStringValue("featured_offer_screen", "featured_offer_skip",
                        mActivity.getString(R.string.featured_offer_skip)));
    }

    /**
     * Handles the claim sent by handleClick. Only a response whose status is "success" is acted
     * on; other statuses just dismiss the spinner.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<APIResponseMessage>(
            new Callback<APIResponseMessage>() {

                @SuppressWarnings("static-access")
                @Override
                public void success(APIResponseMessage apiResponseMessage,
                                    Response response) {
                    try {
                        PulsaFreeLoader.dismissSpinnerDialog();
                        if (apiResponseMessage != null
                                && apiResponseMessage.getStatus()
                                .equalsIgnoreCase("success")) {
                            // Written before navigating so the refresh and any later read of the
                            // stored response see the claim's result.
                            PulsaFreeUtils
                                    .writeAPIResponseMessage(apiResponseMessage);
                            String url;
                            // Offers of ad type "app" are saved to the local database and follow
                            // the redirect here; every other ad type stores the redirect on the
                            // message and lets NavHelper route it.
                            if(appMessage.getAdType().equalsIgnoreCase("app")){
                                LadoooDbService.getDbService().insertOrUpdateOffer(appMessage);
                                if (apiResponseMessage.params != null) {
                                    if (apiResponseMessage.params
                                            .get("redirectUrl") != null) {
                                        url = (String) apiResponseMessage.params
                                                .get("redirectUrl");
                                        if (!(url.startsWith("https://") || url
                                                .startsWith("http://"))) {
                                            url = "http://" + url;
                                        }
                                        // With a Play URL on the offer and a redirect host other
                                        // than play.google.com, the redirect loads in the WebView
                                        // behind a spinner; a Play Store host or no Play URL goes
                                        // to openPlayStore instead.
                                        if(appMessage.getPlayUrl() != null && !(Uri.parse(url).getHost().equals("play.google.com"))){
                                            PulsaFreeLoader.showSpinnerDialog(mActivity, true);
                                            webView.loadUrl(url);
                                        }
                                        else{
                                            NavigationController.openPlayStore(webView, url);
                                        }
                                    }
                                }
                            }
                            else{
                                url = (String) apiResponseMessage.params
                                        .get("redirectUrl");
                                appMessage.url = url;
                                NavHelper.getInstance().prioritize((FeaturedOfferFragmentActivity)mActivity, appMessage);
                            }
                            // Makes the next onResume refresh the stored data.
                            beenHere = true;
                        }
                    } catch (Exception e) {
                        // Any exception is printed and swallowed; if it happens before the flag is
                        // set, no refresh follows.
                        e.printStackTrace();
                    }
                }

                // The message loses everything up to and including its first colon, e.g.
                // "java.net.SocketTimeoutException: timeout" shows as " timeout"; with no message
                // the http_io_err string is used.
                @Override
                public void failure(RetrofitError error) {
                    PulsaFreeLoader.dismissSpinnerDialog();
                    DialogFactory.getInstance().showErrorDialog(
                            mActivity,
                            (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
                }
            });

    /**
     * Skip logs "featuredOffer.skip" with the app and device ids and finishes with RESULT_OK and
     * an empty intent. Start only reaches handleClick when DeviceUtils.hasPermission passes;
     * otherwise the usage permission dialog is shown.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (skipBtn == v) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("appId", appId);
            map.put("userId", DeviceUtils.getIdentifier(mActivity));
            StatsWrapper.logEvent(mActivity, "featuredOffer.skip", map);
            Intent intent = new Intent();
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else if (offerBtn == v) {
            if (!DeviceUtils.hasPermission(mActivity))
                DialogFactory.getInstance().showUsagePermissionDialog(mActivity);
            else
                handleClick();
        }
    }

    /**
     * When the current moment has a status other than "install" (any case), its action, defaulting
     * to "app~external", and its action URL, defaulting to the offer URL, go to NavHelper first.
     * In every case a spinner is then shown and the claim is sent.
     */
    private void handleClick(){
        String status = null;
        if (appMessage.getCurrentMoment() != null
                && appMessage.getCurrentMoment().getStatus() != null) {

            status = appMessage.getCurrentMoment().getStatus();
        }
        if (status != null && !status.equalsIgnoreCase("install")) {
            String url = appMessage.getCurrentMoment().getActionUrl() == null ? appMessage
                    .getUrl() : appMessage.getCurrentMoment().getActionUrl();
            String action = appMessage.getCurrentMoment().getAction() == null ? "app~external"
                    : appMessage.getCurrentMoment().getAction();
            NavHelper.getInstance().prioritize((FeaturedOfferFragmentActivity)mActivity, action, url, appMessage, true);
            beenHere = true;
        }
        PulsaFreeLoader.showSpinnerDialog(mActivity, true);
        // One timestamp string is both the salt sent with the request and the input to the secret
        // key, so both must come from the same value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        getAdService().claim(
                appId,
                DeviceUtils.getIdentifier(mActivity),
                PulsaFreeUtils.getSecretKey(mActivity, timestamp),
                timestamp, cancelableCallback);
    }

    /**
     * On a "success" status this stores the fresh response and relaunches the activity from its
     * own intent with this offer's id, so initialize rebuilds the screen from the new data.
     * Failures show the error dialog the same way as the claim.
     */
    CancelableCallback<APIResponseMessage> refreshCallback = new CancelableCallback<APIResponseMessage>(
            new Callback<APIResponseMessage>() {

                @Override
                public void success(APIResponseMessage apiResponseMessage,
                                    Response response) {

                    PulsaFreeLoader.dismissSpinnerDialog();
                    try {
                        if (apiResponseMessage.status
                                .equalsIgnoreCase("success")) {

                            PulsaFreeUtils
                                    .writeAPIResponseMessage(apiResponseMessage);
                            // Refresh the same page.
                            Intent intent = mActivity.getIntent();
                            intent.putExtra("appId", appMessage
                                            .getId()
                            );

                            mActivity.finish();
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
                            mActivity,
                            (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
                }
            });

    /**
     * Runs the refresh only when beenHere is set, and also starts the async refresh of params.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if(beenHere) {
                PulsaFreeLoader.showSpinnerDialog(mActivity, false);
                String timestamp = String.valueOf(System.currentTimeMillis());
                // Both doubles are 0 and most string fields are empty; only the device id,
                // signature, salt, locale and app info carry data.
                getAdService().refreshPost(
                        DeviceUtils.getIdentifier(mActivity),
                        PulsaFreeUtils.getSecretKey(mActivity, timestamp),
                        timestamp, 0d, 0d, "", "", "", "",
                        PulsaFreeUtils.getLocale(mActivity), "", "",
                        "", DataUtils.getAppInfo(mActivity), refreshCallback);
                PulsaFreeUtils.updateRefreshParamsAsync(mActivity);
                // Cleared after the calls, so leaving and returning to the screen does not repeat
                // the refresh.
                beenHere = false;
            }
        } catch (Exception e) {
            // If a call above throws, beenHere stays set and the refresh is tried again on the
            // next resume.
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
    }
}
