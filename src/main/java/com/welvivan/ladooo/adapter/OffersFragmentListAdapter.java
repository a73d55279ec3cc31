/*
 * Feeds a RecyclerView of offers that starts with one topbar header row followed by one card per
 * AppMessage, so adapter position p shows list element p-1. The header's mode is chosen on every
 * bind from remote Genie flags and the user's app counts: a referral banner, an onboarding
 * message, or a configurable promo that may be an image or styled text. Offer cards show or hide
 * their title, icon, reward ribbon, info text, banner and action button depending on which
 * AppMessage fields are set. Images load through the shared Universal Image Loader instance with
 * the two option sets built in the constructor. Taps on the promo topbar go to onTopbarClicked,
 * which either opens a screen or starts a share.
 */
package com.welvivan.ladooo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ShareHelper;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.List;

public class OffersFragmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PulsaFreeConstants {
/**
 * Supplies the referral credit, currency decimals, app map and new-user flag that the header
 * reads; onTopbarClicked also writes its shareSummary.
 */
UserMessage userMessage;
Activity context;
protected ImageLoader imageLoader = ImageLoader.getInstance();
private List<AppMessage> appMessageList;
private DisplayImageOptions options;
private DisplayImageOptions optionsForCurrency;
/**
 * View-type codes returned by getItemViewType; onCreateViewHolder only tells TYPE_HEADER apart
 * from the rest, so TYPE_FOOTER would also get the offer card layout.
 */
private static final int TYPE_HEADER = 0;
private static final int TYPE_ITEM = 1;
private static final int TYPE_FOOTER = 2;
/**
 * Read once at construction and put in front of every formatted amount that replaces '~' in header
 * and card texts.
 */
private String currencySymbol;

public OffersFragmentListAdapter(Activity context,UserMessage userMessage,List<AppMessage> appMessageList){
    this.context=context;this.userMessage=userMessage;
    // Kept by reference, not copied, so changes to the caller's list are seen here.
    this.appMessageList=appMessageList;
    currencySymbol=PulsaFreeUtils.getCurrencySymbol(context);
    // Offer icons and banners show the launcher icon while loading, for an empty URI and on
    // failure; RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and each image fades
    // in over 300 ms.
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

    // The currency icon resource is looked up by name and serves as both the placeholder and the
    // failure image; this option set gives no empty-URI image and no fade.
    int resId= TextUtils.getImageId(context, "offerwall_currency_icon");
    optionsForCurrency = new DisplayImageOptions.Builder()
           .showImageOnLoading(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
}
    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so with a null list, where isPositionFooter(0) is also
        // true, position 0 still counts as the header.
        return isPositionHeader(position) ? TYPE_HEADER
                : isPositionFooter(position) ? TYPE_FOOTER
                : TYPE_ITEM;

    }
    /**
     * Ids equal adapter positions, so an offer's id changes whenever rows are inserted or removed
     * above it.
     */
    public long getItemId(int position) {
        return position;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
    private boolean isPositionFooter(int position) {
        return position == (appMessageList!= null ? appMessageList.size()+1:0);
    }


    @Override
    public int getItemCount() {
        // One extra slot holds the header: a list of 3 offers gives 4 rows, positions 0 to 3,
        // while a null list gives no rows at all, not even the header.
        return (appMessageList!=null?appMessageList.size()+1:0);
    }
    public AppMessage getItem(int position) {
        AppMessage item;
        try {
            // Indexes the list directly, without the minus-one header offset that onBindViewHolder
            // uses, so getItem(1) is the offer shown at position 2; a null list yields null.
            item = appMessageList!=null?appMessageList.get(position):null;
        }catch(ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
            item=null;
        }
        return item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        // Only the header type gets the topbar layout; item and footer types both get an offer
        // card with a CustomViewHolder, which the cast in onBindViewHolder relies on.
        if (viewType == TYPE_HEADER) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.topbar, null);
            holder = new HeaderViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_offers_list_item, null);
            holder = new CustomViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding branches on the holder class rather than on the position or view type.
        if (viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder)viewHolder;
            // The remote flag defaults to true, so the panel shows when nothing is configured.
            if(!Genie.getInstance().getBooleanValue("topbar_details", "show_topbar",true)){
                headerHolder.notificationPanel.setVisibility(View.GONE);
            }else{
                headerHolder.notificationPanel.setVisibility(View.VISIBLE);
            }
            Boolean showReferral=Genie.getInstance().getBooleanValue("referral_onboarding", "show_topbar", true);
            // Counts completed apps from the user's app map; the same count gates the referral
            // banner and picks the onboarding text further down.
            int completedApps = CollectionUtils.getCompletedApps(userMessage.getAppMap().values()).size();
            // Referral mode needs the remote flag, a stored referral share code and no completed
            // app yet; otherwise the header falls through to onboarding or promo mode.
            if( showReferral && LadoooContext.getInstance().getReferralShareCode()!=null && completedApps < 1) {
                headerHolder.notificationAsTextView.setVisibility(View.GONE);
                headerHolder.referralPanel.setVisibility(View.VISIBLE);
                String imageUrl;
                String key = "referral_topbar_img";
                String defaultImageUrl = String.format("drawable://%s", R.drawable.ic_topbar_smiley);
                imageUrl = Genie.getInstance().getStringValue("referral_topbar",key,defaultImageUrl);
                imageLoader.displayImage(imageUrl,headerHolder.referralImg,new SimpleImageLoadingListener());
                String sentence;
                if(completedApps == 0){
                   sentence = Genie.getInstance().getStringValue("referral_onboarding", "topbar_incomplete_text",context.getString(R.string.topbar_incomplete_app));
                // Every '~' becomes the currency symbol, a space and the referral credit formatted
                // to the user's decimal count; for example, "Get ~ free" with symbol "Rp" becomes
                // "Get Rp " plus the formatted credit plus " free".
                sentence = sentence.replace("~", currencySymbol + " " + TextUtils.formatValue(userMessage.referralCredit, userMessage.currencyDecimal));
                }else{
                    sentence = Genie.getInstance().getStringValue("referral_onboarding", "topbar_complete_text",context.getString(R.string.topbar_complete_app));
                }
                headerHolder.referralTxt.setText(sentence);
                if(completedApps == 0) {
                    // The layout background is a LayerDrawable whose first layer is a GradientDrawable.
                    // The view's background is then replaced by that one layer, which a later bind
                    // of the same view finds as the background itself.
                    Drawable background = headerHolder.referralTxt.getBackground();
                    GradientDrawable gradientDrawable = (GradientDrawable) (background instanceof LayerDrawable ? ((LayerDrawable) background).getDrawable(0) : background);
                    // The cast requires the background, or its first layer, to be a
                    // GradientDrawable; any other drawable throws ClassCastException.
                    gradientDrawable.setColor(Color.parseColor("#0cc18c"));
                    headerHolder.referralTxt.setBackground(gradientDrawable);
                    // Dimensions are floats in pixels; the int cast truncates, so 12.7px becomes 12.
                    headerHolder.referralTxt.setPadding((int) context.getResources().getDimension(R.dimen.padding_large),
                            (int) context.getResources().getDimension(R.dimen.padding),
                            (int) context.getResources().getDimension(R.dimen.padding_large),
                            (int) context.getResources().getDimension(R.dimen.padding));
                }
            } else {
                // Onboarding and promo modes both hide the referral panel; other view state from
                // an earlier bind stays unless a branch below overwrites it.
                headerHolder.referralPanel.setVisibility(View.GONE);
                Boolean showOnboardingTopbar=Genie.getInstance().getBooleanValue("topbar_details", "show_onboarding", true);
                int pendingApps=CollectionUtils.getPendingApps(userMessage.getAppMap().values()).size();
                // Onboarding mode needs the remote flag, a new user and no pending apps.
                if(showOnboardingTopbar&&userMessage.isIsnewUser() && pendingApps==0){
                    // The button loses its text and padding and shows only the smiley as its
                    // background; the promo branch restores text and visibility, but replaces
                    // background and padding only when topbar_btn_bg is set.
                    headerHolder.notificationAsTextView.setBackgroundColor(Color.TRANSPARENT);
                    headerHolder.notifyButton.setText("");
                    headerHolder.notifyButton.setPadding(0,0,0,0);
                    headerHolder.notifyButton.setBackgroundResource(R.drawable.ic_topbar_smiley);
                    String onBoardingText;
                    // With no completed app the no-offer text is used, otherwise the offer text.
                    if(completedApps ==0 ) {
                        onBoardingText = Genie.getInstance().getStringValue("topbar_details", "onboarding_no_offer", context.getString(R.string.onboarding_no_offer));
                    }else {
                        onBoardingText = Genie.getInstance().getStringValue("topbar_details", "onboarding_offer", context.getString(R.string.onboarding_offer));
                    }
                    headerHolder.notificationTxt.setText(onBoardingText);
                    headerHolder.notificationTxt.setTextColor(Color.BLACK);
                }else{
                    // These three are captured by both click listeners below; each is null when
                    // not configured remotely.
                    final String url = Genie.getInstance().getStringValue("topbar_details", "topbar_url",null);
                    final String appStoreId = Genie.getInstance().getStringValue("topbar_details", "topbar_appstoreid", null);
                    final String shareTxt = Genie.getInstance().getStringValue("topbar_details", "topbar_shareTxt",null);
                    String topbarImg=Genie.getInstance().getStringValue("topbar_details","topbar_imageUrl",null);
                    // A configured image URL replaces the whole text panel with a single image.
                    if(topbarImg!=null) {
                        headerHolder.notificationAsTextView.setVisibility(View.GONE);
                        headerHolder.notificationAsImg.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(topbarImg, headerHolder.notificationAsImg,new SimpleImageLoadingListener());
                    }else {
                        headerHolder.notificationAsImg.setVisibility(View.GONE);
                        headerHolder.notificationAsTextView.setVisibility(View.VISIBLE);
                        headerHolder.notifyButton.setVisibility(View.VISIBLE);
                        // The resource default is formatted with the symbol and the credit cut to
                        // an int, so 2500.75 gives 2500; a remote text instead uses '~', which the
                        // next line replaces with the full decimal-formatted credit.
                        String desc = Genie.getInstance().getStringValue("topbar_details", "topbar_desc", String.format(context.getString(R.string.topbar_txt), currencySymbol, userMessage.referralCredit.intValue()));
                        desc = desc.replace("~", currencySymbol + " " + TextUtils.formatValue(userMessage.referralCredit, userMessage.currencyDecimal));
                        headerHolder.notificationTxt.setText(desc);
                        String txt = Genie.getInstance().getStringValue("topbar_details", "topbar_btn_txt", context.getString(R.string.topbar_btn_txt));
                        headerHolder.notifyButton.setText(txt);
                        String btnBgColor = Genie.getInstance().getStringValue("topbar_details", "topbar_btn_bg",null);
                        // Color.parseColor throws IllegalArgumentException on a malformed or
                        // unknown color string, so each remote color must be a valid one.
                        if (btnBgColor != null) {
                            headerHolder.notifyButton.setBackgroundColor(Color.parseColor(btnBgColor));
                            headerHolder.notifyButton.setPadding((int)context.getResources().getDimension(R.dimen.padding),(int)context.getResources().getDimension(R.dimen.padding),
                                    (int)context.getResources().getDimension(R.dimen.padding),(int)context.getResources().getDimension(R.dimen.padding));
                        }
                        String btnTxtColor = Genie.getInstance().getStringValue("topbar_details", "topbar_btn_txt_color", null);
                        if (btnTxtColor != null) {
                            headerHolder.notifyButton.setTextColor(Color.parseColor(btnTxtColor));
                        }
                        String txtColor = Genie.getInstance().getStringValue("topbar_details", "topbar_txt_color", null);
                        if (txtColor != null) {
                            headerHolder.notificationTxt.setTextColor(Color.parseColor(txtColor));
                        }
                        String bgColor = Genie.getInstance().getStringValue("topbar_details", "topbar_bg",null);
                        if (bgColor != null){
                            // A value starting with '#' is parsed as a color such as #ff0000, or
                            // #80ff0000 with alpha; any other value goes to the image branch.
                            if(bgColor.startsWith("#")) {
                                headerHolder.notificationAsTextView.setBackgroundColor(Color.parseColor(bgColor));
                            }else {
                                // Non-color values are treated as an image URL for the background
                                imageLoader.loadImage(bgColor,new SimpleImageLoadingListener(){
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        // Runs when the asynchronous load ends, which can be after
                                        // this holder has been bound again; the BitmapDrawable is
                                        // built without Resources, so it uses the default density.
                                        headerHolder.notificationAsTextView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                                    }
                                });
                            }
                        }
                    }
                    // Panel and button share one handler, so a tap on either runs onTopbarClicked
                    // with the values read above.
                    headerHolder.notificationPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTopbarClicked(context,userMessage,url,appStoreId,shareTxt);
                        }
                    });
                    headerHolder.notifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTopbarClicked(context,userMessage,url,appStoreId,shareTxt);
                        }
                    });
                }
            }
        } else {
            CustomViewHolder holder = (CustomViewHolder)viewHolder;
            // position 0 is the header
            final AppMessage appMessage = appMessageList.get(position-1);
            // Each optional field shows its view only when non-null and hides it otherwise, so a
            // recycled card does not keep the previous offer's title, description or icon.
            if(appMessage.getName()!=null) {
                holder.offerTitleTxt.setVisibility(View.VISIBLE);
                holder.offerTitleTxt.setText(appMessage.getName());
            }else{
                holder.offerTitleTxt.setVisibility(View.GONE);
            }
            if(appMessage.getDescription()!=null) {
                holder.offerDescTxt.setVisibility(View.VISIBLE);
                holder.offerDescTxt.setText(appMessage.getDescription());
            }else{
                holder.offerDescTxt.setVisibility(View.GONE);
            }
            if(appMessage.getImageUrl()!=null) {
                holder.offerIcon.setVisibility(View.VISIBLE);

                // Passing false tells the loader not to use the view's measured width and height
                // when it picks the target image size.
                ImageViewAware bgImage = new ImageViewAware(holder.offerIcon, false);
                imageLoader.displayImage(appMessage.getImageUrl(), bgImage,options, new SimpleImageLoadingListener());
            }else{
                holder.offerIcon.setVisibility(View.GONE);
            }
            // Formatted before the check because the info text below also puts it in, even when
            // the top-up is zero.
            String rewardTxt= TextUtils.formatValue(appMessage.getTopupValue(),PulsaFreeUtils.getCurrencyDecimal());
            // A positive top-up shows the wallet ribbon with the currency image and amount;
            // otherwise points show when present, and with neither the ribbon hides, so a top-up
            // of 0 with null points leaves no ribbon.
            if(appMessage.getTopupValue()>0){
                holder.offerRibbonView.setVisibility(View.VISIBLE);
                holder.offerPointsView.setVisibility(View.GONE);
                holder.offerWalletView.setVisibility(View.VISIBLE);
                ImageViewAware bgImage = new ImageViewAware(holder.offerCurrencyImg, false);
                imageLoader.displayImage(PulsaFreeUtils.getCurrencyImg(context, "offerwall_currency_icon"), bgImage, optionsForCurrency, new SimpleImageLoadingListener());
                holder.offerWalletView.setBackgroundResource(TextUtils.getImageId(context,"wallet_ribbon_icon"));
                holder.offerRewardTxt.setText(rewardTxt);
            }else{
                holder.offerRibbonView.setVisibility(View.VISIBLE);
                holder.offerWalletView.setVisibility(View.GONE);
                if(appMessage.getPoints()!=null){
                    holder.offerPointsView.setVisibility(View.VISIBLE);
                    String pointsTxt= TextUtils.formatValue(appMessage.getPoints(),PulsaFreeUtils.getCurrencyDecimal());
                    holder.offerPointsTxt.setText(pointsTxt);
                }else{
                    holder.offerRibbonView.setVisibility(View.GONE);
                }
            }
            // Both values come from the offer's generic value map with null defaults and are cast
            // to String, so a non-string value throws ClassCastException.
            String getItText = (String) appMessage.getValue("getItBtn",null);
            String infoText = (String) appMessage.getValue("appItemInfo", null);
            if(appMessage.getValue("appItemInfo",null)!=null) {
                holder.offerInfoTxt.setVisibility(View.VISIBLE);
                // The replacement happens before bolding, so the span indices refer to the final
                // text: "UPTO ~" with symbol "Rp" and reward text "10" gives "UPTO Rp 10", bold
                // over characters 0 to 4.
                infoText=infoText.replace("~",currencySymbol+" "+rewardTxt);
                if (infoText.indexOf("UPTO") != -1) {
                    SpannableStringBuilder str = new SpannableStringBuilder(infoText);
                    // Only the first "UPTO" is bolded, and 4 is its length; the match is
                    // case-sensitive, so "upto" stays plain.
                    str.setSpan(new StyleSpan(Typeface.BOLD), infoText.indexOf("UPTO"), infoText.indexOf("UPTO") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.offerInfoTxt.setText(str);
                }else{
                    holder.offerInfoTxt.setText(infoText);
                }
            }else{
                holder.offerInfoTxt.setVisibility(View.GONE);
            }
            if(appMessage.getOfferWallBanner()!=null) {
                holder.offerBannerImg.setVisibility(View.VISIBLE);
                ImageViewAware bgImage = new ImageViewAware(holder.offerBannerImg, false);
                imageLoader.displayImage(appMessage.getOfferWallBanner(), bgImage, options,new SimpleImageLoadingListener());
            }else{
                holder.offerBannerImg.setVisibility(View.GONE);
            }
            // getAdType must be non-null here, since equalsIgnoreCase on a null type throws
            // NullPointerException.
            if(appMessage.getAdType().equalsIgnoreCase("coupon")){
                holder.offerTypeImg.setVisibility(View.VISIBLE);
                holder.offerTypeImg.setImageResource(R.drawable.ic_coupon);
            }else{
                holder.offerTypeImg.setVisibility(View.GONE);
            }
            if(getItText!=null) {
                holder.offerActionBtn.setVisibility(View.VISIBLE);
                holder.offerActionBtn.setText(getItText);
                // Referral offers get the green background and their own top and bottom padding,
                // with the same left and right padding as the standard button; padding is set
                // after the background because a background drawable with padding replaces the
                // view's padding.
                if(appMessage.getAdType().equalsIgnoreCase("app_refer")) {
                    holder.offerActionBtn.setBackgroundResource(R.drawable.green_btn_bg);
                    holder.offerActionBtn.setPadding((int) context.getResources().getDimension(R.dimen.get_it_padding_left),
                            (int) context.getResources().getDimension(R.dimen.refer_padding_top),
                            (int) context.getResources().getDimension(R.dimen.get_it_padding_right),
                            (int) context.getResources().getDimension(R.dimen.refer_padding_bottom));
                }else{
                    holder.offerActionBtn.setBackgroundResource(R.drawable.getit_bg);
                    holder.offerActionBtn.setPadding((int) context.getResources().getDimension(R.dimen.get_it_padding_left),
                            (int) context.getResources().getDimension(R.dimen.get_it_padding_top),
                            (int) context.getResources().getDimension(R.dimen.get_it_padding_right),
                            (int) context.getResources().getDimension(R.dimen.get_it_padding_bottom));
                }
            }else{
                holder.offerActionBtn.setVisibility(View.GONE);
            }
            // The action row hides only when both the button text and the info text are missing.
            if(getItText==null&&infoText==null){
                holder.offerActionView.setVisibility(View.GONE);
            }else{
                holder.offerActionView.setVisibility(View.VISIBLE);
            }
            // The title panel hides only when name, description and image URL are all null.
            if(appMessage.getName()==null&&appMessage.getDescription()==null&&appMessage.getImageUrl()==null){
                holder.offerTitlePanel.setVisibility(View.GONE);
            }else{
                holder.offerTitlePanel.setVisibility(View.VISIBLE);
            }
            // Shown for isCps offers and hidden otherwise, so a recycled card does not keep it.
            if(appMessage.isCps()) {
                holder.offerWalletUptoTxt.setVisibility(View.VISIBLE);
            }else{
                holder.offerWalletUptoTxt.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Finds the topbar views once per inflated header so each bind skips findViewById;
     * onBindViewHolder reads the private fields directly because this is an inner class of the
     * adapter.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View notificationPanel;
        private ImageView notificationAsImg;
        View notificationAsTextView;
        private TextView notificationTxt;
        private TextView notifyButton;
        private View referralPanel;
        private ImageView referralImg;
        private TextView referralTxt;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.notificationPanel = itemView.findViewById(R.id.notification_panel);
            this.notificationAsImg = (ImageView)itemView.findViewById(R.id.notificationAsImg);
            this.notificationAsTextView = itemView.findViewById(R.id.notificationInfoPaneLL);
            this.notificationTxt = (TextView)itemView.findViewById(R.id.notificationDescTxt);
            this.notifyButton = (TextView)itemView.findViewById(R.id.notificationButton);
            this.referralPanel = itemView.findViewById(R.id.referral_layout);
            this.referralImg = (ImageView)itemView.findViewById(R.id.referral_img);
            this.referralTxt = (TextView)itemView.findViewById(R.id.referral_txt);
        }
    }
    /**
     * Finds each view of one offer card once, at creation; onBindViewHolder fills and shows or
     * hides them on every bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private View offerTitlePanel;
        private TextView offerTitleTxt;
        private TextView offerDescTxt;
        private ImageView offerIcon;
        private View offerRibbonView;
        private View offerWalletView;
        private ImageView offerCurrencyImg;
        private TextView offerRewardTxt;
        private TextView offerWalletUptoTxt;
        private TextView offerPointsTxt;
        private View offerPointsView;
        private TextView offerInfoTxt;
        private ImageView offerBannerImg;
        private ImageView offerPlayBtn;
        private View offerActionView;
        private TextView offerActionBtn;
        private ImageView offerTypeImg;

        public CustomViewHolder(View itemView) {
            super(itemView);
            this.offerTitlePanel = itemView.findViewById(R.id.offerTitlePanel);
            this.offerTitleTxt = (TextView) itemView.findViewById(R.id.offerTitleTxt);
            this.offerDescTxt = (TextView) itemView.findViewById(R.id.offerDescriptionTxt);
            this.offerIcon = (ImageView)itemView.findViewById(R.id.offerIcon);
            this.offerRibbonView = itemView.findViewById(R.id.offerRibbonPanel);
            this.offerWalletView = itemView.findViewById(R.id.offerWalletPanel);
            this.offerCurrencyImg = (ImageView)itemView.findViewById(R.id.offerCurrencyImg);
            this.offerWalletUptoTxt=(TextView)itemView.findViewById(R.id.offerWalletUptoTxt);
            this.offerRewardTxt = (TextView)itemView.findViewById(R.id.offerWalletRibbonTxt);
            this.offerPointsView = itemView.findViewById(R.id.offerPointsPanel);
            this.offerPointsTxt = (TextView)itemView.findViewById(R.id.offerPointsRibbonTxt);
            this.offerInfoTxt = (TextView)itemView.findViewById(R.id.offerAppItemInfoTxt);
            this.offerBannerImg = (ImageView)itemView.findViewById(R.id.offerBannerImg);
            this.offerPlayBtn = (ImageView)itemView.findViewById(R.id.offerPlayVideoImg);
            this.offerActionView = itemView.findViewById(R.id.offerActionPanel);
            this.offerActionBtn = (TextView)itemView.findViewById(R.id.offerItemGetItButton);
            this.offerTypeImg=(ImageView)itemView.findViewById(R.id.offerTypeImg);
        }
    }
    final void onTopbarClicked(Activity context,UserMessage userMessage,final String url,final String appStoreId,final String shareTxt){
        try {
            StatsWrapper.logEvent(context, "click.topbar", new HashMap<String, String>());
            if(url!=null && (url==null|| !url.equals("ladooo://share"))){
                NavHelper.getInstance().openAppScreen(context, appStoreId, url);
            }else {
                // The share text comes from the topbar config, else from the user's shareLinkTxt
                // parameter, else from the bundled string resource, and it is stored on the same
                // UserMessage that the dialog receives.
                userMessage.shareSummary = (shareTxt!=null?shareTxt:(String) userMessage.getParamsValue("shareLinkTxt", TextUtils.getResourceString(context,"shareLinkTxt")));
                // skip_dialog defaults to false, so the dialog shows unless remote config says
                // otherwise.
                boolean skipDialog=Genie.getInstance().getBooleanValue("topbar_details", "skip_dialog",false);
                if(skipDialog){
                    ShareHelper.getInstance().shareMessage(context, Genie.getInstance().getStringValue("share_details", "share_details_appStoreId", context.getString(R.string.pname)), userMessage.shareSummary);
                }else {
                    DialogFactory.getInstance().showTopbarDialog(context, userMessage);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception falls back to a direct share with whatever shareSummary already holds,
            // which may be a value from an earlier tap, or null, if the failure came before it was
            // set.
            ShareHelper.getInstance().shareMessage(context, Genie.getInstance().getStringValue("share_details", "share_details_appStoreId", context.getString(R.string.pname)), userMessage.shareSummary);
        }
    }
}
