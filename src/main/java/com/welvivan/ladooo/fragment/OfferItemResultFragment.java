/*
 * Shows the result screen for one completed offer and the actions that follow from it. onCreate
 * reads the stored API response, picks the parent offer for appId or its child, and builds the
 * image options. onCreateView fills the reward, images and texts, then wires buttons. The share
 * button calls the ad service's claim endpoint, or hands a share to postMessageInfo, while a
 * posted share reaches the complete endpoint through facebookInfoInterface; each call reports to
 * one of three cancelable callbacks that dismiss the spinner first. The Next button reopens the
 * offer pager at the following position, and the wall button restarts the home activity. onAttach
 * must run before onCreate, which needs mActivity, and onResume may play a one-time hand animation
 * gated by a shared preference.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.activity.VideoFullScreenFragmentActivity;
import com.welvivan.ladooo.adapter.OfferItemsViewPagerAdapter;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.helper.FacebookInfoInterface;
import com.welvivan.ladooo.model.FacebookShareInfoModel;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.RemoteScreenResourceIdentifier;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.ladooo.views.CustomTypefaceSpan;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps two offers: appMessage, whose reward, images and actions are shown, and appMessageParent,
 * whose name, description and pager position are used even when the child is shown.
 */
public class OfferItemResultFragment extends MainFragment implements PulsaFreeConstants {
    /**
     * Key for the pager position passed to every factory method.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Key for the animation flag; factories that omit it leave animFlag false when onCreate reads
     * it.
     */
    private static final String ARG_PARAM2 = "param2";
    Activity mActivity;
    private Animation anim;
    /**
     * Static, so one value is shared by every instance: each onCreate overwrites it from its
     * arguments, and the hand animation's start or repeat sets it back to false.
     */
    static boolean animFlag = false;
    String appId;
    TextView wallet_box_txt;
    ImageView handAnimImg;
    AppMessage appMessage;
    UserMessage userMessage;
    int mPosition;
    DisplayImageOptions options;
    private boolean hasChildAd=false;
    /**
     * Always the top-level appMap entry for appId, set even when appMessage ends up being the
     * child.
     */
    private AppMessage appMessageParent;

    /**
     * The library-wide ImageLoader singleton, used for the thumbnail and the completion banner.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ActionBarActivity actionBarActivity;
    private String childId;

    /**
     * Sets neither hasChildAd nor the animation flag, so onCreate reads both as false.
     */
    public static OfferItemResultFragment newInstance(int cardno, String appId) {
        OfferItemResultFragment fragment = new OfferItemResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, cardno);
        args.putString("appId",appId);
        fragment.setArguments(args);
        return fragment;
    }

    public static OfferItemResultFragment newInstance(int cardno, boolean hasChildAd,String appId) {
        // The flag goes into this instance's arguments alone; the overloads that do not set it
        // show the parent offer unless its child is complete.
        OfferItemResultFragment fragment = new OfferItemResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, cardno);
        args.putString("appId",appId);
        args.putBoolean("hasChildAd", hasChildAd);
        fragment.setArguments(args);
        return fragment;
    }

     /**
      * The only factory that sets both hasChildAd and the animation flag.
      */
     public static OfferItemResultFragment newInstance(int position, boolean hasChildAd,String appId,boolean animFlag) {
        OfferItemResultFragment fragment = new OfferItemResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        args.putString("appId",appId);
        args.putBoolean("hasChildAd", hasChildAd);
        args.putBoolean(ARG_PARAM2, animFlag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by completeCancelableCallback with animFlag true to rebuild this screen after a share
     * is completed.
     */
    public static OfferItemResultFragment newInstance(int position, String appId,boolean animFlag) {
        OfferItemResultFragment fragment = new OfferItemResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        args.putString("appId",appId);
        args.putBoolean(ARG_PARAM2,animFlag);
        fragment.setArguments(args);
        return fragment;
    }

    public OfferItemResultFragment() {
        // Required empty public constructor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as defaults: null appId, position 0 and both flags false.
        if (getArguments() != null) {
            appId = getArguments().getString("appId");
            mPosition = getArguments().getInt(ARG_PARAM1);
            animFlag = getArguments().getBoolean(ARG_PARAM2);
            hasChildAd = getArguments().getBoolean("hasChildAd");

        }

        // mActivity is assigned in onAttach, which the framework calls before onCreate.
        anim = AnimationUtils.loadAnimation(mActivity, R.anim.grow_from_bottomright_to_topleft);

        // Any exception while choosing the offer is logged and swallowed, leaving appMessage and
        // appMessageParent null; onCreateView then stops inside its own try at the first use of
        // appMessage.
        try {
            userMessage = PulsaFreeUtils.loadAPIResponseMessage().userMessage;
            // show the child offer when one was requested or its status is already complete
            if (!hasChildAd && (userMessage.appMap == null || userMessage.appMap.get(appId) == null || userMessage.appMap.get(appId).child == null || userMessage.appMap.get(appId).child.params.get("appStatus") == null || !userMessage.appMap.get(appId).child.params.get("appStatus").toString().equalsIgnoreCase("complete"))) {

                appMessage = userMessage.appMap.get(appId);
            } else {
                // Reached when hasChildAd is true or the child's appStatus equals "complete" in
                // any letter case.
                appMessage = userMessage.appMap.get(appId).child;
            }
            // Falls back to the parent when the child branch gives null, for example when
            // hasChildAd is true but the entry has no child.
            if (appMessage == null) {
                appMessage = userMessage.appMap.get(appId);
            }
            appMessageParent = userMessage.appMap.get(appId);
        }
        catch (Exception e){
            e.printStackTrace();
            StatsWrapper.logException(e);
        }

        // While loading or on failure the launcher icon is shown; images are cached in memory and
        // on disk, decoded as RGB_565 at two bytes per pixel, and faded in over 300 ms.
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
    /**
     * Runs after a claim for a child of type "app": saves the new response, opens the offer screen
     * through its deep link and finishes the host activity.
     */
    CancelableCallback<APIResponseMessage> claimCancelableCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage message, Response response) {
            PulsaFreeUtils.writeAPIResponseMessage(message);
            PulsaFreeLoader.dismissSpinnerDialog();
            NavigationController.openAppScreen(mActivity,"ladooo://offer");
            mActivity.finish();

        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // The regex drops everything up to and including the first colon, so
            // "java.net.UnknownHostException: Unable to resolve host" becomes " Unable to resolve
            // host"; with no message the http_io_err string is used.
            DialogFactory.getInstance().showErrorDialog(mActivity, (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
        }
    });

    /**
     * Runs after a claim for an offer without a child: opens the offer's actionOnComplete link in
     * a viewer.
     */
    CancelableCallback<APIResponseMessage> claimAndOpenCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage message, Response response) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // Only a fallback; any non-null appMessage replaces it with its actionOnComplete.
            String completeLink = "http://www.facebook.com/ladoooapp";
            if(appMessage!=null){
                completeLink  = appMessage.actionOnComplete ;
            }

            if (!completeLink.startsWith("https://") && !completeLink.startsWith("http://")) {
                completeLink = "http://" + completeLink;
            }

            // A failure to start the viewer, such as no app handling the link, is only logged.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(completeLink));
                startActivity(intent);
            }
            catch (Exception e){
                StatsWrapper.logException(e);

            }
        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            Toast.makeText(mActivity, getString(R.string.http_update_error), Toast.LENGTH_SHORT).show();
        }
    });
    /**
     * Runs after a posted share has been reported through complete; on a "success" status it saves
     * the response and rebuilds this screen.
     */
    CancelableCallback<APIResponseMessage> completeCancelableCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage message, Response response) {
            PulsaFreeLoader.dismissSpinnerDialog();
            if (message.status.equalsIgnoreCase("success")) {

                PulsaFreeUtils.writeAPIResponseMessage(message);
                // The UI work is posted to the UI thread; it casts mActivity to
                // OfferItemsPagerActivity, so it assumes that host.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                            ((OfferItemsPagerActivity) mActivity).updateActionBar(((OfferItemsPagerActivity) mActivity).getToolbar(), true, message.userMessage);

                            // The new instance's onCreate reloads the response saved just above,
                            // so the save must come first; with hasChildAd false the child is
                            // shown only if its status there is complete, and animFlag true lets
                            // onResume play the hand animation.
                            OfferItemResultFragment updatedOfferItem = OfferItemResultFragment.newInstance(mPosition, appId,true);
                            // Clears the whole back stack before the replace, so Back does not
                            // return to the old copy of this screen.
                            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragment_container, updatedOfferItem);
                            ft.commit();
                        }


                });


            } else {
                PulsaFreeLoader.dismissSpinnerDialog();
                // A non-success status shows the server's own message text.
                DialogFactory.getInstance().showErrorDialog(mActivity, message.message);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            DialogFactory.getInstance().showErrorDialog(mActivity, (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_offers_result, container, false);

        // actionBarActivity comes from onAttach; Up navigation is enabled on its support action
        // bar.
        final ActionBar ab = actionBarActivity.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        // Any exception while filling the views is logged and the partly filled view is still
        // returned.
        try {
            LinearLayout offerUser_ll = (LinearLayout) view.findViewById(R.id.offerUserInfoLL);
            // Tapping the reward row logs the appId and opens the wallet screen.
            offerUser_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, String> params = new HashMap<>();
                    params.put("appId", String.valueOf(appId));

                    StatsWrapper.logEvent(mActivity, "awesome.infoclick", params);

                    NavigationController.openWalletScreen(mActivity, false);
                }
            });


            wallet_box_txt = (TextView) view.findViewById(R.id.wallet_box_txt);
            handAnimImg = (ImageView) view.findViewById(R.id.handAnimImg);
            // Hidden here; onResume decides whether the hand animation is shown.
            handAnimImg.setVisibility(View.GONE);

            // wallet_txt receives the currency symbol and the shown offer's topupValue formatted
            // with the currency's decimals.
            wallet_box_txt.setText(String.format(getString(R.string.wallet_txt), PulsaFreeUtils.getCurrencySymbol(mActivity), TextUtils.formatValue(appMessage.topupValue, PulsaFreeUtils.getCurrencyDecimal())));

            ImageView iv = (ImageView) view.findViewById(R.id.offerThumbImg);
            imageLoader.displayImage(appMessage.imageUrl, iv, options, new SimpleImageLoadingListener());

            ImageView bannerImageView = (ImageView) view.findViewById(R.id.offerBannerImg);
            RemoteScreenResourceIdentifier remoteScreenResourceIdentifier = new RemoteScreenResourceIdentifier();
            // The completion banner URL is built from imageOnComplete by
            // RemoteScreenResourceIdentifier.
            imageLoader.displayImage(remoteScreenResourceIdentifier.formResourceUrl(mActivity, appMessage.imageOnComplete), bannerImageView, options, new SimpleImageLoadingListener());

            TextView offerTittleTxt = (TextView) view.findViewById(R.id.offerTittleTxt);

            // Title and description come from the parent even when the child offer is shown.
            offerTittleTxt.setText(appMessageParent.name);

            TextView offerDescriptionTxt = (TextView) view.findViewById(R.id.offerDescriptionTxt);
            offerDescriptionTxt.setText(appMessageParent.description);

            // For a video offer the play icon is shown and opens a full-screen player at the start
            // of the second URL in imageUrls.
            if (appMessage.adType.equalsIgnoreCase("video")) {
                final ImageView offerPlayVideoImg = (ImageView) view.findViewById(R.id.offerPlayVideoImg);
                offerPlayVideoImg.setVisibility(View.VISIBLE);
                offerPlayVideoImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Map<String, String> params = new HashMap<>();
                        params.put("appId", appId);

                        StatsWrapper.logScreen(mActivity, "AwesomeScreen.Video", params);
                        Intent mIntent = new Intent(mActivity, VideoFullScreenFragmentActivity.class);
                        // The URL is trimmed, then inner spaces become %20, so " a b.mp4" is sent
                        // as "a%20b.mp4".
                        mIntent.putExtra("url", appMessage.imageUrls[1].trim().replace(" ", "%20"));
                        mIntent.putExtra("startAt", 0);
                        startActivityForResult(mIntent, 22);
                    }
                });
            }

            // offerItemsViewPager is a static field of OffersItemPagerFragment and may be null
            // when that pager is not alive.
            if (OffersItemPagerFragment.offerItemsViewPager != null) {
                OffersItemPagerFragment.offerItemsViewPager.setPagingEnabled(true);
            }

            TextView offerUserInfoTxt = (TextView) view.findViewById(R.id.offerUserInfoTxt);
            offerUserInfoTxt.setText(appMessage.getDescOnComplete(mActivity, userMessage));
            final TextView offerUserInfoDescTxt = (TextView) view.findViewById(R.id.offerUserInfoDescTxt);
            Button offerSharerBtn = (Button) view.findViewById(R.id.offerSharerBtn);
            // For a child of type app, facebook.share or facebook.upload, the button gets a gift
            // icon and the caption highlights the child's reward.
            if (appMessage.child != null && (appMessage.child.adType.equalsIgnoreCase("app")
                    || appMessage.child.adType.equalsIgnoreCase("facebook.share")
                    || appMessage.child.adType.equalsIgnoreCase("facebook.upload"))) {
                offerSharerBtn.setText(" " + appMessage.titleOnComplete);
                offerSharerBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gift_white, 0, 0, 0);
                try {
                    // Built from the same currency code and formatted value as the caption's
                    // format arguments, so the contains check can find it in the final text.
                    String approvedPrice = userMessage.currencyCode + " " + TextUtils.formatValue((appMessage.child.topupValue), userMessage.currencyDecimal);
                    String capInfo =  appMessage.captionOnComplete + "";

                    // captionOnComplete is a format string that takes the currency code and the
                    // formatted child reward, the price highlighted below. The + "" turns a null
                    // caption into the text "null" instead of failing.
                    String finalCapInfo = String.format(capInfo, userMessage.currencyCode, TextUtils.formatValue((appMessage.child.topupValue), userMessage.currencyDecimal));

                    // The bold font is loaded from the app's assets each time this branch runs.
                    Typeface tf = Typeface.createFromAsset(mActivity.getAssets(),"fonts/GothamBold.otf" );
                    Spannable sb = new SpannableString(finalCapInfo);
                    // The span covers the first place where approvedPrice appears. For example,
                    // with "IDR 5,000" inside "Earn IDR 5,000 more", the span runs from 5 to 14.
                    // A caption without the price is shown as it is.
                    if (finalCapInfo.contains(approvedPrice)) {
                        sb.setSpan(new CustomTypefaceSpan("", tf), finalCapInfo.indexOf(approvedPrice), finalCapInfo.indexOf(approvedPrice) + approvedPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        final ForegroundColorSpan fcsRed = new ForegroundColorSpan(getResources().getColor(R.color.btn_orange_red));
                        sb.setSpan(fcsRed, finalCapInfo.indexOf(approvedPrice), finalCapInfo.indexOf(approvedPrice) + approvedPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    offerUserInfoDescTxt.setText(sb);

                }
                catch (Exception e){
                    StatsWrapper.logException(e);

                }
            } else {
                // Any other case, including no child, logs a screen view and shows the caption and
                // title unstyled; + "" turns a null into the text "null".
                Map<String, String> params = new HashMap<>();
                params.put("appId", appId);

                StatsWrapper.logScreen(mActivity, "Awesome", params);
                offerUserInfoDescTxt.setText( appMessage.captionOnComplete + "");
                offerSharerBtn.setText(appMessage.titleOnComplete + "");
                offerSharerBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            offerSharerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click is chosen from the child's adType; any other type does nothing.
                    if (appMessage.child != null) {
                        if (appMessage.child.adType.equalsIgnoreCase("app")) {
                            PulsaFreeLoader.showSpinnerDialog(mActivity, true);
                            String timeStamp = String.valueOf(System.currentTimeMillis());
                            // The same timestamp string is passed both to getSecretKey and to
                            // claim; the result goes to claimCancelableCallback.
                            getAdService().claim(appMessage.child.id, DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timeStamp), timeStamp, claimCancelableCallback);
                        } else if (appMessage.child.adType.equalsIgnoreCase("facebook.upload")) {
                            // uploads need no action here
                        } else if (appMessage.child.adType.equalsIgnoreCase("facebook.share")) {
                            // For a share child the child's name, description, completion link and
                            // image are copied into a share model.
                            postMessageInfo(appMessage);
                        }
                    } else {

                        Map<String, String> params = new HashMap<>();
                        params.put("appId", String.valueOf(appId));
                        params.put("btnTitle", String.valueOf(appMessage.titleOnComplete));

                        StatsWrapper.logEvent(mActivity, "awesome.action", params);

                        final String timeStamp = String.valueOf(System.currentTimeMillis());
                        PulsaFreeLoader.showSpinnerDialog(mActivity, true);
                        // Claims the offer itself and, on success, opens its completion link
                        // through claimAndOpenCallback.
                        getAdService().claim(appMessage.id, DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timeStamp), timeStamp, claimAndOpenCallback);

                    }
                }
            });

            Button nextBtn = (Button) view.findViewById(R.id.offerNextBtn);

            // Next opens the offer that followed this one; a completed offer has moved to the end of
            // the pager's list, so the ones after it have moved up one place
            int current = new OfferItemsViewPagerAdapter(mActivity, getChildFragmentManager(), userMessage.appMap).getPosition(appMessageParent);
            // Example: with mPosition 2 and the completed offer now at 5, mPosition becomes 1, so
            // Next opens position 2, the offer that followed; a negative position, offer not
            // found, also decrements.
            if (current < 0 || current > mPosition) {
                mPosition--;
            }
            // after the last offer, the next button starts over from the first one
            if (userMessage.appMap.size() <= mPosition + 1) {
                mPosition = -1;
            }
            nextBtn.setEnabled(true);
            // Paging is re-enabled on the static pager and the activity-wide enablePager flag
            // before the pager fragment replaces this one.
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OffersItemPagerFragment.offerItemsViewPager != null) {
                        OffersItemPagerFragment.offerItemsViewPager.setPagingEnabled(true);
                    }

                    try {


                        OfferItemsPagerActivity.enablePager = true;

                        HashMap<String, String> params = new HashMap<>();
                        StatsWrapper.logEvent(mActivity, "awesome.next", params);
                        // The whole back stack is cleared before the pager is placed in
                        // R.id.fragment_container, so Back does not return to this result screen.
                        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


                        // Opens the pager at mPosition + 1, the value prepared above when the view
                        // was built.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, OffersItemPagerFragment.newInstance(mPosition+1)).commit();
                    }
                    catch (Exception e){
                        StatsWrapper.logException(e);

                        e.printStackTrace();
                    }
                }
            });

            Button goBackToWallBtn = (Button) view.findViewById(R.id.offerWallBtn);
            // Finishes the home activity held in its static field, if any, then starts a new one
            // with NEW_TASK and CLEAR_TASK, which clears the task, and finishes this host.
            goBackToWallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    StatsWrapper.logEvent(mActivity, "awesome.wall", params);
                    if (HomeFragmentActivity.homeAct != null) {
                        HomeFragmentActivity.homeAct.finish();
                    }
                    Intent mIntent = new Intent(mActivity, HomeFragmentActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                    mActivity.finish();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            StatsWrapper.logException(e);
        }

        return view;
    }

    /**
     * The cast throws ClassCastException unless the host is an ActionBarActivity, which
     * onCreateView needs for its action bar.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        actionBarActivity = (ActionBarActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads message.child for every field, so the caller must pass an offer with a child; the
     * share button checks this before calling it.
     */
    final void postMessageInfo(AppMessage message) {
        if (message != null) {
            FacebookShareInfoModel facebookShareInfoModel = new FacebookShareInfoModel();
            if (message != null) {
                facebookShareInfoModel.setName(message.child.name);
            } else {
                facebookShareInfoModel.setName(message.name);
            }
            facebookShareInfoModel.setDescription(message.child.description);
            facebookShareInfoModel.setLink(message.child.actionOnComplete);
            facebookShareInfoModel.setPicture(message.child.imageOnComplete);
            facebookShareInfoModel.setImage(message.child.imageOnComplete);
        }

    }

    /**
     * The hand animation plays only when it has not started, animFlag is set and the stored
     * "Awesome_anim" preference is true; otherwise it is cancelled and hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        final SharedPreferences prefs = mActivity.getSharedPreferences("Pulsafree.prefs", Context.MODE_PRIVATE);
        if(!anim.hasStarted() && animFlag && prefs.getBoolean("Awesome_anim",false)){
            handAnimImg.setVisibility(View.VISIBLE);
            // The preference is reset to false with a synchronous commit before the animation
            // starts, so it plays once until the preference is set true again.
            prefs.edit().putBoolean("Awesome_anim", false).commit();
            handAnimImg.startAnimation(anim);
            // Clearing animFlag when the animation starts makes a later onResume take the hiding
            // branch.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animFlag = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    animFlag = false;
                }
            });

            // Tapping the hand logs the appId and plays the zoom animation, hiding the image when
            // it ends.
            handAnimImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Map<String, String> params = new HashMap<>();
                    params.put("appId", String.valueOf(appId));

                    StatsWrapper.logEvent(mActivity, "awesome.hand", params);
                    final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.zoom_enter);
                    handAnimImg.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            handAnimImg.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            handAnimImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            });
        }else{
            anim.cancel();
            handAnimImg.clearAnimation();
            handAnimImg.setVisibility(View.GONE);
        }

    }
    /**
     * Each of the three callbacks is cancelled through its field before the field is set to null.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        claimCancelableCallback.cancel();
        claimAndOpenCallback.cancel();
        completeCancelableCallback.cancel();
        claimCancelableCallback=null;claimAndOpenCallback=null;completeCancelableCallback=null;
    }
    /**
     * onMessagePosted sends the post response and the child's id to complete with a fresh
     * timestamp and key; completeCancelableCallback handles the result, and onLoggedIn does
     * nothing.
     */
    public FacebookInfoInterface facebookInfoInterface = new FacebookInfoInterface() {
        @Override
        public void onLoggedIn(final String accessToken) {
        }

        @Override
        public void onMessagePosted(final String response) {
            final String timestamp = String.valueOf(System.currentTimeMillis());
            getAdService().complete(response, appMessage.child.id, DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, completeCancelableCallback);
        }
    };
}
