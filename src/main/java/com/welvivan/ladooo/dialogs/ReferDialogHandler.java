/*
 * Builds a referral dialog that shows an offer's name, description and icon, then either a wallet
 * reward or a points reward, an info line, a share link and three share buttons. It extends
 * DialogHandler but swaps in its own layout in setReferDialogView, and keeps its own views,
 * listener and image options in fields that shadow the parent's fields of the same names. The
 * message constructor loads apiResponseMessage and casts the context to OnFbClicked before
 * building the view, because reward formatting reads apiResponseMessage. Each share click
 * dismisses the dialog and forwards the click to the refer listener.
 */
package com.welvivan.ladooo.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.dialogs.events.ReferDialogEventListener;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;

import java.util.Map;

public class ReferDialogHandler extends DialogHandler implements android.view.View.OnClickListener {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Separate from the parent's listener; onClick here calls it without a null check, so a share
     * click needs it set.
     */
    ReferDialogEventListener eventListener;
    OnFbClicked mListener;
    private AppMessage appMessage;
    APIResponseMessage apiResponseMessage;
    private TextView offerTitleTxt;
    private TextView offerDescTxt;
    private ImageView offerIcon;
    private View referWalletView;
    private TextView referCurrencyTxt;
    private TextView referRewardTxt;
    private View referPointsView;
    private TextView referPointsTxt;
    private TextView referInfoTxt;
    private TextView referLinkTxt;
    private ImageView referWhatsappBtn;
    private ImageView referFbBtn;
    private ImageView referOtherBtn;
    private View notePanel;
    private TextView noteTxt;
    private DisplayImageOptions options;
    private ImageView referTwitBtn;

    /**
     * Goes through the parent's own setup with the plain two-button layout; setReferDialogView is
     * not called on this path.
     */
    public ReferDialogHandler(Context context) {
        super(context);
    }

    public ReferDialogHandler(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Passes no message into setReferDialogView, so only the share buttons are set up.
     * apiResponseMessage and options are also never set on this path.
     */
    public ReferDialogHandler(Context context, ReferDialogEventListener eventListener) {
        super(context, R.style.full_screen_dialog);
        setReferDialogView(context, null, eventListener);
    }

    public ReferDialogHandler(Context context, AppMessage message, ReferDialogEventListener eventListener) {
        super(context, R.style.full_screen_dialog);
        // Compared with the parent's image setup, these options add a placeholder for empty URIs
        // and rotation taken from EXIF data.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Has to be loaded before setReferDialogView, which reads
        // apiResponseMessage.userMessage.currencyDecimal to format rewards.
        apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        // The context must implement OnFbClicked, or this cast throws ClassCastException;
        // getFbListener later returns it.
        mListener = (OnFbClicked) context;
        setReferDialogView(context, message, eventListener);

    }

    protected ReferDialogHandler(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * With a message, also requires apiResponseMessage and its userMessage to be non-null.
     */
    public void setReferDialogView(Context context, AppMessage appMessage, ReferDialogEventListener eventListener) {
        // The no-title feature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the parent's setDialogView, this method sets no window size and no cancelable
        // flag.
        setContentView(R.layout.custom_dialog_refer);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.eventListener = eventListener;

        offerTitleTxt = (TextView) findViewById(R.id.referTitleTxt);
        offerDescTxt = (TextView) findViewById(R.id.referDescriptionTxt);
        offerIcon = (ImageView) findViewById(R.id.referIcon);

        referWalletView = findViewById(R.id.referWalletPanel);
        referCurrencyTxt = (TextView) findViewById(R.id.referCurrencyTxt);
        referRewardTxt = (TextView) findViewById(R.id.referWalletRibbonTxt);

        referPointsView = findViewById(R.id.referPointsPanel);
        referPointsTxt = (TextView) findViewById(R.id.referPointsRibbonTxt);

        referInfoTxt = (TextView) findViewById(R.id.referAppItemInfoTxt);
        referLinkTxt = (TextView) findViewById(R.id.referLinkTxt);

        referWhatsappBtn = (ImageView) findViewById(R.id.referWhatsappImg);
        referWhatsappBtn.setOnClickListener(this);

        referFbBtn = (ImageView) findViewById(R.id.referFbImg);
        referFbBtn.setOnClickListener(this);

        referOtherBtn = (ImageView) findViewById(R.id.referMailImg);
        referOtherBtn.setOnClickListener(this);

        notePanel = findViewById(R.id.referNotePanel);
        noteTxt = (TextView) findViewById(R.id.referNoteTxt);

        // without a message there is no offer data to show
        if (appMessage == null) {
            return;
        }
        //fill with dialog data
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
            // Loads the icon asynchronously; the false flag skips checking the view's actual size.
            ImageViewAware imageAware = new ImageViewAware(offerIcon, false);
            imageLoader.displayImage(appMessage.getImageUrl(), imageAware, options, new SimpleImageLoadingListener());
        } else {
            offerIcon.setVisibility(View.GONE);
        }

        // The reward is formatted before the branch, so apiResponseMessage.userMessage must be
        // non-null even when the wallet ribbon ends up hidden.
        String rewardText = TextUtils.formatValue(appMessage.getTopupValue(), apiResponseMessage.userMessage.currencyDecimal);
        // A positive top-up shows the wallet ribbon; zero or negative falls through to points, and
        // with no points both ribbons are hidden. For example, a top-up of 10.0 shows the wallet
        // ribbon, while 0.0 with points set shows the points ribbon.
        if (appMessage.getTopupValue() > 0.0) {
            referWalletView.setVisibility(View.VISIBLE);
            referWalletView.setBackgroundResource(TextUtils.getImageId(context, "wallet_ribbon_icon"));
            referCurrencyTxt.setText(PulsaFreeUtils.getCurrencySymbol(context));
            referRewardTxt.setText(rewardText);
        } else {
            referWalletView.setVisibility(View.GONE);
            if (appMessage.getPoints() != null) {
                referPointsView.setVisibility(View.VISIBLE);
                String pointsText = TextUtils.formatValue(appMessage.getPoints(), apiResponseMessage.userMessage.currencyDecimal);
                referPointsTxt.setText(pointsText);
            } else {
                referPointsView.setVisibility(View.GONE);
                referWalletView.setVisibility(View.GONE);
            }
        }
        // show only the text before the first link
        String[] parts = appMessage.getDescOnComplete().split("http");

        referInfoTxt.setText(parts[0]);
        // The action text is shown in full as the share link.
        referLinkTxt.setText(appMessage.getActionOnComplete());

    }


    @Override
    public void onClick(View v) {

        // Each branch dismisses first and then calls eventListener, which must be non-null. Clicks
        // from any other view are ignored.
        if (v == referWhatsappBtn) {
            dismiss();
            eventListener.onWhatsAppButtonClicked(v);
        } else if (v == referFbBtn) {
            dismiss();
            eventListener.onFacebookButtonClicked(v);
        } else if (v == referOtherBtn) {
            dismiss();
            eventListener.onOthersButtonClicked(v);
        }
    }


    /**
     * Null unless the message constructor ran.
     */
    public OnFbClicked getFbListener() {
        return mListener;

    }

    /**
     * The callback type the message constructor casts its context to.
     */
    public interface OnFbClicked {
        void onFbClicked(Map params);
    }

}
