/*
 * Builds one pager page for a video ad and tracks progress through a full-screen player. onCreate
 * loads the app's entry from the cached API response, and onCreateView fills the page and derives
 * the video URL from the second image URL. A tap on the play image or the button sends a claim and
 * starts VideoFullScreenFragmentActivity with request code 22 and the last resume position.
 * onActivityResult either stores a new position or, on -1, marks the video finished and relabels
 * the button complete_txt. The button label is the state onClick checks to switch from playing to
 * completing. onVideoComplete either opens the quiz or calls the server's complete endpoint, whose
 * callback saves the new response and swaps in the result screen.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannedString;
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
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.activity.VideoFullScreenFragmentActivity;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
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
 * Pager item for a video ad. Use the {@link OffersAdVideoPagerItemFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class OffersAdVideoPagerItemFragment extends MainFragment implements View.OnClickListener, PulsaFreeConstants {
    private static final String ARG_PARAM1 = "param1";
    /**
     * Position in the pager, passed on to the quiz and result fragments.
     */
    int mPosition;
    Activity mActivity;
    UserMessage userMessage;
    private AppMessage appMessage;
    String appId;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private static ProgressDialog progressDialog;
    private Button offerStartOfferBtn;
    private View view;
    private RelativeLayout videoBannerContainer;
    private ImageView videoBannerImg;
    private ImageView videoPlayImg;

    /**
     * Set true only when the player reports -1, and required before the complete button will
     * finish the offer.
     */
    private boolean onCompleted = false;
    private boolean fullStarted = false;
    private int duration = 0;
    /**
     * Resume position handed to the player as "startAt"; -1 until the player returns a positive
     * position.
     */
    private int currentPosition = -1;

    /**
     * The second imageUrls entry, trimmed and with spaces replaced by %20; for example " my
     * clip.mp4 " becomes "my%20clip.mp4".
     */
    private String encodedUrl;

    public static OffersAdVideoPagerItemFragment newInstance(int position, String appId) {
        OffersAdVideoPagerItemFragment fragment = new OffersAdVideoPagerItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        args.putString("appId", appId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 22 with RESULT_OK are handled. Any positive "startAt"
        // becomes the next resume point, for example 4500, and exactly -1 means the video was
        // watched to the end. A value of 0, or a missing key (read as 0), changes nothing.
        if ( requestCode == 22 && resultCode == Activity.RESULT_OK ) {
            if ((data.getExtras().getInt("startAt") != -1) && (data.getExtras().getInt("startAt") > 0))
                currentPosition = data.getExtras().getInt("startAt");
            else if(data.getExtras().getInt("startAt",0) == -1){
                onCompleted = true;
                fullStarted = false;
                // Relabelling to complete_txt is what makes the next button tap go to
                // onVideoComplete instead of relaunching the player.
                offerStartOfferBtn.setText(getString(R.string.complete_txt));
                offerStartOfferBtn.setEnabled(true);
                setVideoBanner(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_PARAM1);
            appId = getArguments().getString("appId");

        }
        // If there is no cached response, the exception is caught and logged, leaving userMessage,
        // appMessage and options null.
        try{
            userMessage = PulsaFreeUtils.loadAPIResponseMessage().userMessage;
            appMessage = userMessage.appMap.get(appId);

            this.options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(300)
                    ).build();

        }catch(Exception ex){
            StatsWrapper.logException(ex);
            ex.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity.getWindow().setFormat(PixelFormat.UNKNOWN);
        view = inflater.inflate(R.layout.fragment_offersitem_videoview, container, false);

        TextView walletInfoTxt = (TextView)view.findViewById(R.id.offerWalletInfoTxt);



        Double currentValue = userMessage.balance + appMessage.topupValue;

        // Same wallet text rule as the picture ad: the app's "walletInfo" template wins, and "~"
        // becomes the currency code and balance plus top-up.
        String walletInfoTmpl = (String)appMessage.getValue("walletInfo", String.format(getString(R.string.walletInfo), userMessage.currencyCode, TextUtils.formatValue(currentValue, userMessage.currencyDecimal)));
        walletInfoTxt.setText(walletInfoTmpl.replace("~", userMessage.currencyCode + " " +TextUtils.formatValue(currentValue,userMessage.currencyDecimal)));

        TextView ribbonTextView = (TextView)view.findViewById(R.id.offerWalletRibbonTxt);

        // The top-up ribbon appears only for incentivised offers.
        if (!appMessage.isNonIncent()) {
            ribbonTextView.setVisibility(View.VISIBLE);
            ribbonTextView.setText(String.format(getString(R.string.offer_ribbon_txt), userMessage.currencyCode, TextUtils.formatValue(appMessage.topupValue,userMessage.currencyDecimal)));
        }else{
            ribbonTextView.setVisibility(View.GONE);
        }

        ImageView iconImg = (ImageView)view.findViewById(R.id.offerThumbImg);
        imageLoader.displayImage(appMessage.imageUrl, iconImg, options, new SimpleImageLoadingListener());

        TextView tittleTxt = (TextView)view.findViewById(R.id.offerTittleTxt);
        tittleTxt.setText(appMessage.name);
        TextView descriptionTxt = (TextView)view.findViewById(R.id.offerDescriptionTxt);
        descriptionTxt.setText(appMessage.description);

        TextView userInfoTxt = (TextView)view.findViewById(R.id.offerUserInfoTxt);

        // The app's "pagerTaskDesc" value wins; otherwise three string pieces are joined, one
        // looked up by resource name.
        String pagerTaskDesc = (String)appMessage.getValue("pagerTaskDesc", getString(R.string.offer_userinfo_videotxt_span_one)+getString(R.string.wallet_txt)+ TextUtils.getResourceString(mActivity, "offer_userinfo_videotxt_span_two"));

        SpannedString infoDisplay = new SpannedString(pagerTaskDesc);
        userInfoTxt.setText(infoDisplay);

        TextView userInfoTitleTxt = (TextView)view.findViewById(R.id.offerUserInfoTitleTxt);
        userInfoTitleTxt.setText(appMessage.name);
        TextView userInfoDescTxt = (TextView)view.findViewById(R.id.offerUserInfoDescTxt);
        userInfoDescTxt.setText(appMessage.description);

        // The label is not set here, so it is whatever the layout gives until onActivityResult
        // changes it to complete_txt.
        offerStartOfferBtn = (Button)view.findViewById(R.id.offerStartOfferBtn);
        offerStartOfferBtn.setOnClickListener(this);
        offerStartOfferBtn.setEnabled(true);
        offerStartOfferBtn.setEnabled(true);

        Map<String,String> params = new HashMap<String,String>();
        params.put("appId",appId);
        // Logged each time the view is built.
        StatsWrapper.logScreen(mActivity,"Video",params);

        // Show Video Banner

        videoBannerContainer = (RelativeLayout)view.findViewById(R.id.videoBannerContainer);

        // Computed once per view and reused on every launch of the player.
        encodedUrl = appMessage.imageUrls[1].trim().replace(" ", "%20");

        // Set the banner
        setVideoBanner(view);

        return view;

    }

    /**
     * This runs from onCreateView and again after completion. It finds the banner views in the
     * given view, routes play taps to onClick and loads the first imageUrls entry.
     */
    private void setVideoBanner(View view) {
        videoBannerContainer.setVisibility(View.VISIBLE);
        videoBannerImg = (ImageView)view.findViewById(R.id.videoBannerImg);
        videoPlayImg = (ImageView)view.findViewById(R.id.playVideoImg);
        videoPlayImg.setOnClickListener(this);

        // No options are passed, so the loader's default display options apply, not the fade and
        // caching options built in onCreate.
        imageLoader.displayImage(appMessage.imageUrls[0], videoBannerImg);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The first-start event fires on any click, even before the view is checked. Only the play
     * image and the start button do anything beyond that.
     */
    @Override
    public void onClick(View v) {
        Map<String,String> metaData = new HashMap<String,String>();
        metaData.put("appId",appMessage.appId);
        metaData.put("adType","video");
        if (!LadoooContext.getInstance().getFirstOfferStart()) {
            LadoooContext.getInstance().setFirstOfferStart(true);
            StatsWrapper.logEvent(mActivity, "ad.start.1", metaData);
        }
        if ((v == videoPlayImg)||(offerStartOfferBtn == v)) {
            // While the label is not complete_txt, each tap sends a claim and launches the player,
            // including when resuming partway.
            if (!offerStartOfferBtn.getText().toString().trim().equalsIgnoreCase
                    (getString(R.string.complete_txt))) {
                String millis = String.valueOf(System.currentTimeMillis());
                getAdService().claim(appMessage.appId, DeviceUtils.getIdentifier(mActivity),PulsaFreeUtils.getSecretKey(mActivity, millis), millis, cancelableClaimCallback);
                Intent intent = new Intent();
                intent.setClass(mActivity, VideoFullScreenFragmentActivity.class);
                intent.putExtra("url", encodedUrl);
                intent.putExtra("startAt",currentPosition);
                // Request code 22 must match the check in onActivityResult.
                startActivityForResult(intent,22);
            }else{
                // Once the label is complete_txt, play-image taps are ignored.
                if (v != videoPlayImg){
                    if (onCompleted){
                        // Disabling the play image stops the video from being relaunched after
                        // completion begins.
                        videoPlayImg.setEnabled(false);
                        onVideoComplete();
                    }else{
                        // Shown when the label says complete but onCompleted is false, which
                        // happens only if the label was set some other way.
                        Toast.makeText(mActivity,getString(R.string.offer_video_watch_txt),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Offers with quiz set to true open the quiz over R.id.fragment_container. All other offers are
     * completed directly with the server while a spinner is shown.
     */
    public void onVideoComplete(){
        // quiz is a Boolean that may be null, and null is treated as no quiz. The quiz path
        // matches the picture ad's start button: replace the container and add a back stack entry.
        if (appMessage.quiz !=null && appMessage.quiz) {
            // Show the Ads Quiz Fragment
            try{
                OffersQuizFragment quizFragment = OffersQuizFragment.newInstance(mPosition,appId);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, quizFragment);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }catch(Exception e){
                StatsWrapper.logException(e);
            }
        }else{
            Map<String,String> metaData = new HashMap<String,String>();
            metaData.put("appId",appMessage.appId);
            metaData.put("adType", "video");

            // Only the shared flag is set here; no event is tied to it in this method.
            if (!LadoooContext.getInstance().getFirstOfferComplete()) {
                LadoooContext.getInstance().setFirstOfferComplete(true);

            }

            StatsWrapper.logEvent(mActivity, "ad.done", metaData);

            // If no quiz then complete the ad.
            PulsaFreeLoader.showSpinnerDialog(mActivity, true);

            String millis = String.valueOf(System.currentTimeMillis());
            // Sends the app's stored correctAnswer and id. The same millis string feeds the secret
            // key and is sent alongside it.
            getAdService().complete(appMessage.correctAnswer, appMessage.id, DeviceUtils.getIdentifier(mActivity),PulsaFreeUtils.getSecretKey(mActivity, millis), millis, cancelableCallback);
        }
    }

    /**
     * On a status of "success" (any case), the new response is written back, so later
     * loadAPIResponseMessage calls see the updated balance. Then, on the UI thread, the toolbar is
     * refreshed and the result screen is shown. Any other status shows the server's message in an
     * error dialog.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>(){
        @Override
        public void success(final APIResponseMessage apiMessage, Response response) {
            PulsaFreeLoader.dismissSpinnerDialog();

            if (apiMessage.status.equalsIgnoreCase("success")) {

                PulsaFreeUtils.writeAPIResponseMessage(apiMessage);

                mActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // The cast requires OfferItemsPagerActivity as host; with any other host
                        // the ClassCastException is caught and logged and no result screen
                        // appears.
                        try {
                            ((OfferItemsPagerActivity) mActivity).updateActionBar(((OfferItemsPagerActivity) mActivity).getToolbar(), true, apiMessage.userMessage);

                            /**
                             *  Navigate to result screen
                             */
                            OfferItemResultFragment itemResultFragment = OfferItemResultFragment.newInstance(mPosition, appId, true);

                            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                            // Popping with null and POP_BACK_STACK_INCLUSIVE clears every back
                            // stack entry, such as a quiz added earlier. The result fragment is
                            // then committed without a back stack entry, so Back cannot return to
                            // the ad.
                            fm.popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, itemResultFragment);
                            transaction.commitAllowingStateLoss();
                        }catch(Exception e){
                            StatsWrapper.logException(e);
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                PulsaFreeLoader.dismissSpinnerDialog();
                DialogFactory.getInstance().showErrorDialog(mActivity, apiMessage.message);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // A null message falls back to the http_io_err string. Only the part after the first
            // colon is shown if there is one: "java.net.UnknownHostException: no host" shows " no
            // host", and "a:b:c" shows "b".
            String[] errorParts = (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).split(":");
            DialogFactory.getInstance().showErrorDialog(mActivity, errorParts.length > 1 ? errorParts[1] : errorParts[0]);
        }
    });

    /**
     * Claim results are ignored; playback does not depend on them.
     */
    CancelableCallback<APIResponseMessage> cancelableClaimCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>(){
        @Override
        public void success(APIResponseMessage apiMessage, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {

        }
    });

    @Override
    public void onDestroy(){
        super.onDestroy();
        cancelableCallback.cancel();
        cancelableCallback = null;
    }
}
