/*
 * Builds one pager page for a picture ad that leads into a quiz. onCreate reads the position and
 * appId from the arguments and looks up that app's entry in the cached API response. onCreateView
 * then reads userMessage and appMessage to fill in the wallet line, the ribbon, the images and the
 * texts, so onCreate must run first. Tapping the start button sends a claim request without
 * waiting for the reply, then shows the quiz fragment over R.id.fragment_container with a back
 * stack entry.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannedString;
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
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.DeviceUtils;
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
 * Pager item for a picture ad with a quiz. Use the {@link OffersAdQuizPagerItemFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class OffersAdQuizPagerItemFragment extends MainFragment implements View.OnClickListener, PulsaFreeConstants {
    /**
     * Argument key for the pager position; the appId is stored under the literal key "appId", and
     * onCreate reads both keys back.
     */
    private static final String ARG_PARAM1 = "param1";
    private String appId;

    private int mPosition;
    Activity mActivity;

    private UserMessage userMessage;
    private AppMessage appMessage;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    private Button offerStartOfferBtn;

    int[] tutorialLocations = new int[4];

    private boolean showing = false;

    /**
     * The values go into the arguments bundle rather than fields, so they are still there when the
     * framework re-creates the fragment.
     */
    public static OffersAdQuizPagerItemFragment newInstance(int position, String appId) {
        OffersAdQuizPagerItemFragment fragment = new OffersAdQuizPagerItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        args.putString("appId", appId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for image URL resolution, resource lookup and stats logging in the view and click
        // code.
        this.mActivity = activity;
    }

    @Override
     public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_PARAM1);
            appId = getArguments().getString("appId");
        }
        // If nothing is cached, userMessage and appMessage stay null, and onCreateView reads both
        // without a check.
        APIResponseMessage message = PulsaFreeUtils.loadAPIResponseMessage();
        if (message!=null) {
            userMessage = message.userMessage;
            appMessage = userMessage.appMap.get(appId);
        }

        // While loading and on failure the placeholder is the launcher icon. Images are cached in
        // memory and on disk, scaled exactly to the view, decoded as RGB_565 (2 bytes per pixel)
        // and faded in over 300 ms.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)
                ).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View quizItemView = inflater.inflate(R.layout.fragment_offersitem_quizview, container, false);

        TextView walletInfoTxt = (TextView)quizItemView.findViewById(R.id.offerWalletInfoTxt);

        // The balance plus this offer's top-up value, for example 10 + 2.5 = 12.5.
        Double currentValue = userMessage.balance + appMessage.topupValue;

        // The app's "walletInfo" value wins over the formatted resource string. Any "~" in the
        // result is replaced by the currency code, a space and the formatted sum, so a server
        // template can place the figure itself.
        String walletInfoTmpl = (String)appMessage.getValue("walletInfo",String.format(getString(R.string.walletInfo),userMessage.currencyCode,
                TextUtils.formatValue(currentValue,userMessage.currencyDecimal) ));
        walletInfoTxt.setText(walletInfoTmpl.replace("~",
                userMessage.currencyCode + " " +TextUtils.formatValue(currentValue,userMessage.currencyDecimal))
        );

        TextView ribbonTextView = (TextView)quizItemView.findViewById(R.id.offerWalletRibbonTxt);

        // The ribbon showing the top-up amount appears only for incentivised offers and is removed
        // from the layout otherwise.
        if (!appMessage.isNonIncent()) {
            ribbonTextView.setVisibility(View.VISIBLE);
            ribbonTextView.setText(String.format(getString(R.string.offer_ribbon_txt), userMessage.currencyCode, TextUtils.formatValue(appMessage.topupValue,userMessage.currencyDecimal)));
        }else{
            ribbonTextView.setVisibility(View.GONE);
        }
        ImageView iconImg = (ImageView)quizItemView.findViewById(R.id.offerThumbImg);
        imageLoader.displayImage(appMessage.imageUrl, iconImg, options, new SimpleImageLoadingListener());

        ImageView bannerImg  = (ImageView)quizItemView.findViewById(R.id.offerBannerImg);

        // The banner uses the first imageUrls entry, resolved through
        // RemoteScreenResourceIdentifier for this activity. The thumbnail above uses imageUrl as
        // it is.
        String resourceUrl = new RemoteScreenResourceIdentifier().formResourceUrl(mActivity, appMessage.imageUrls[0]);
        imageLoader.displayImage(resourceUrl, bannerImg, options, new SimpleImageLoadingListener());


        TextView tittleTxt = (TextView)quizItemView.findViewById(R.id.offerTittleTxt);
        tittleTxt.setText(appMessage.name);
        TextView descriptionTxt = (TextView)quizItemView.findViewById(R.id.offerDescriptionTxt);
        descriptionTxt.setText(appMessage.description);

        TextView userInfoTxt = (TextView)quizItemView.findViewById(R.id.offerUserInfoTxt);

        // The app's "pagerTaskDesc" value wins. Otherwise five string pieces are joined, and one
        // of them is looked up by resource name through TextUtils.
        String pagerTaskDesc = (String)appMessage.getValue("pagerTaskDesc", getString(R.string.offer_userinfo_quiztxt_span_one) +  getString(R.string.wallet_txt) + TextUtils.getResourceString(mActivity, "offer_userinfo_quiztxt_span_two") + getString(R.string.picturead_txt) + getString(R.string.tryitnow_txt));

        // No spans are added; the plain string is only wrapped.
        SpannedString infoDisplay = new SpannedString(pagerTaskDesc);
        userInfoTxt.setText(infoDisplay);

        // This runs every time the view is built, so each re-creation of the view logs another
        // "Quiz.Start" screen.
        Map<String,String> params = new HashMap<String,String>();
        params.put("appId", appId);
        StatsWrapper.logScreen(mActivity, "Quiz.Start", params);


        TextView userInfoTitleTxt = (TextView)quizItemView.findViewById(R.id.offerUserInfoTitleTxt);
        userInfoTitleTxt.setText(appMessage.name);
        TextView userInfoDescTxt = (TextView)quizItemView.findViewById(R.id.offerUserInfoDescTxt);
        userInfoDescTxt.setText(appMessage.description);

        offerStartOfferBtn = (Button)quizItemView.findViewById(R.id.offerStartOfferBtn);
        // The label comes from the app's "pagerBtnTxt" value, falling back to start_txt. This
        // fragment handles the clicks.
        offerStartOfferBtn.setText((String)appMessage.getValue("pagerBtnTxt", getString(R.string.start_txt)));
        offerStartOfferBtn.setOnClickListener(this);

        // Reset each time a new view is built.
        showing = false;

        return quizItemView;
    }


    /**
     * The "ad.start.1" event is logged only while the shared first-offer-start flag is unset, and
     * the flag is set before logging, so it fires once across offers.
     */
    @Override
    public void onClick(View v) {
        Map<String,String> metaData = new HashMap<String,String>();
        metaData.put("appId",appMessage.appId);
        metaData.put("adType","image");
        if (!LadoooContext.getInstance().getFirstOfferStart()) {
            LadoooContext.getInstance().setFirstOfferStart(true);

            StatsWrapper.logEvent(mActivity, "ad.start.1", metaData);
        }

        String millis = String.valueOf(System.currentTimeMillis());
        // The same millis string is used to derive the secret key and is also sent as a parameter.
        getAdService().claim(appMessage.appId, DeviceUtils.getIdentifier(mActivity),PulsaFreeUtils.getSecretKey(mActivity, millis), millis, cancelableClaimCallback);

        // Show the Ads Quiz Fragment
        try{
            // The quiz gets the same position and appId. The back stack entry lets Back return to
            // this page. commitAllowingStateLoss lets the commit go through even after the
            // activity has saved its state. Any exception, such as a null getActivity() once
            // detached, is logged rather than thrown.
            OffersQuizFragment quizFragment = OffersQuizFragment.newInstance(mPosition, appId);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, quizFragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }catch(Exception e){
            StatsWrapper.logException(e);
        }
    }

    /**
     * Both outcomes of the claim are ignored; the quiz is shown whether or not the claim succeeds.
     */
    CancelableCallback<APIResponseMessage> cancelableClaimCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>(){
        @Override
        public void success(APIResponseMessage apiMessage, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {

        }
    });

}
