/*
 * Binds completed offers, one AppMessage per card, into a RecyclerView. The constructor resolves
 * the currency symbol, the image options and the API response message once. onBindViewHolder then
 * shows or hides each part of the card from the item's fields: title, description, icon, a wallet
 * or points ribbon, banner and the "upto" label. It also fills the info line and button label from
 * Genie string values, falling back to local string resources. The reward is formatted once per
 * bind and used by both the ribbon and the info line.
 */
package com.welvivan.ladooo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.mitazo.Genie;

import java.util.List;

public class OfferCompletedAdapter extends RecyclerView.Adapter<OfferCompletedAdapter.CustomViewHolder>
		implements PulsaFreeConstants {

    /**
     * Set once from the context, then placed before the reward in each card's info text.
     */
    private String currencySymbol;

	public class CustomViewHolder extends RecyclerView.ViewHolder {

		public TextView offerTitleTxt, offerDescTxt, offerRewardTxt, offerPointsTxt, offerInfoTxt, offerActionBtn, offerWalletUptoTxt;
		public ImageView offerIcon, offerBannerImg, offerTypeImg, offerPlayBtn;
		public View offerRibbonView, offerWalletView, offerPointsView, offerActionView;
		private ImageView offerCurrencyImg;

		public CustomViewHolder(View view) {
			super(view);

			offerTitleTxt = (TextView) view.findViewById(R.id.offerTitleTxt);
			offerDescTxt = (TextView) view.findViewById(R.id.offerDescriptionTxt);
			offerIcon = (ImageView) view.findViewById(R.id.offerIcon);
			offerRibbonView = view.findViewById(R.id.offerRibbonPanel);
			offerWalletView = view.findViewById(R.id.offerWalletPanel);
            offerCurrencyImg = (ImageView) view.findViewById(R.id.offerCurrencyImg);
			offerWalletUptoTxt = (TextView) view.findViewById(R.id.offerWalletUptoTxt);
			offerRewardTxt = (TextView) view.findViewById(R.id.offerWalletRibbonTxt);
			offerPointsView = view.findViewById(R.id.offerPointsPanel);
			offerPointsTxt = (TextView) view.findViewById(R.id.offerPointsRibbonTxt);
			offerInfoTxt = (TextView) view.findViewById(R.id.offerAppItemInfoTxt);
			offerBannerImg = (ImageView) view.findViewById(R.id.offerBannerImg);
			offerPlayBtn = (ImageView) view.findViewById(R.id.offerPlayVideoImg);
			offerActionView = view.findViewById(R.id.offerActionPanel);
			offerActionBtn = (TextView) view.findViewById(R.id.offerItemGetItButton);
			offerTypeImg = (ImageView) view.findViewById(R.id.offerTypeImg);
		}
	}

	private List<AppMessage> appMessageList;
	private Activity context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private APIResponseMessage apiResponseMessage;
	private DisplayImageOptions options;

	/**
	 * Returns null for position -1, a null list or a null element. Any other out-of-range position
	 * still throws from List.get.
	 */
	public AppMessage getItem(int position) {
		return position != -1 && appMessageList != null && appMessageList.get(position) != null ? appMessageList.get(position) : null;
	}

	public OfferCompletedAdapter(Activity activity, List<AppMessage> messageList) {
		this.context = activity;
		this.appMessageList = messageList;
		this.currencySymbol = PulsaFreeUtils.getCurrencySymbol(context);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

		// Loaded once. Binding reads userMessage.currencyDecimal from it, so it and its
		// userMessage must be present before any item is bound.
		apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
	}

	@Override
	public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {

		AppMessage appMessage = appMessageList.get(position);
		// Every optional field toggles both ways, because a recycled holder keeps whatever the
		// previous card left visible or hidden.
		if (appMessage.getName() != null) {
			customViewHolder.offerTitleTxt.setVisibility(View.VISIBLE);
			customViewHolder.offerTitleTxt.setText(appMessage.getName());
		} else {
			customViewHolder.offerTitleTxt.setVisibility(View.GONE);
		}

		if (appMessage.getDescription() != null) {
			customViewHolder.offerDescTxt.setVisibility(View.VISIBLE);
			customViewHolder.offerDescTxt.setText(appMessage.getDescription());
		} else {
			customViewHolder.offerDescTxt.setVisibility(View.GONE);
		}

		if (appMessage.getImageUrl() != null) {
			customViewHolder.offerIcon.setVisibility(View.VISIBLE);
			ImageViewAware imageAware = new ImageViewAware(customViewHolder.offerIcon, false);
			imageLoader.displayImage(appMessage.getImageUrl(), imageAware, options, new SimpleImageLoadingListener());
		} else {
			customViewHolder.offerIcon.setVisibility(View.GONE);
		}

		// Formatted before the branch because the info text below embeds it even when the top-up
		// is zero or less and the wallet ribbon is hidden.
		String reward = TextUtils.formatValue(appMessage.getTopupValue(), apiResponseMessage.userMessage.currencyDecimal);

		// There are three outcomes. A top-up above 0.0 shows the wallet ribbon. Otherwise non-null
		// points show the points ribbon. With neither, the whole ribbon is hidden.
		if (appMessage.getTopupValue() > 0.0) {
			customViewHolder.offerRibbonView.setVisibility(View.VISIBLE);
			customViewHolder.offerPointsView.setVisibility(View.GONE);
			customViewHolder.offerWalletView.setVisibility(View.VISIBLE);
			// The ribbon background is resolved by resource name through TextUtils.getImageId
			// rather than by a fixed resource id.
			customViewHolder.offerWalletView.setBackgroundResource(TextUtils.getImageId(context,"wallet_ribbon_icon"));
            ImageViewAware imageAware = new ImageViewAware(customViewHolder.offerCurrencyImg, false);
            // No options are passed here, so the loader's default display options apply instead of
            // the launcher-icon placeholders used elsewhere.
            imageLoader.displayImage(PulsaFreeUtils.getCurrencyImg(context,"offerwall_currency_icon"),imageAware, new SimpleImageLoadingListener());
			customViewHolder.offerRewardTxt.setText(reward);
		} else {
			// The ribbon is made visible first and then hidden again below when there are no
			// points either.
			customViewHolder.offerRibbonView.setVisibility(View.VISIBLE);
			customViewHolder.offerWalletView.setVisibility(View.GONE);
			if (appMessage.getPoints() != null){
                customViewHolder.offerPointsView.setVisibility(View.VISIBLE);

                String point = TextUtils.formatValue(appMessage.getPoints(),apiResponseMessage.userMessage.currencyDecimal);
                customViewHolder.offerPointsTxt.setText(point);
            }else
				customViewHolder.offerRibbonView.setVisibility(View.GONE);
		}


		// The text comes from Genie under section "offer_completed_details", with the string
		// resource as default. Each "~" is replaced by symbol, space and reward: template "You got
		// ~", symbol "$" and reward "5" give "You got $ 5".
		String offerCompleteDesc = Genie.getInstance().getStringValue("offer_completed_details", "offer_complete_app_desc", context.getString(R.string.offer_completed_desc));
		offerCompleteDesc = offerCompleteDesc.replace("~", currencySymbol + " " + reward);
		customViewHolder.offerInfoTxt.setText(offerCompleteDesc);

		String buttonTxt = Genie.getInstance().getStringValue("offer_completed_details", "offer_complete_btn_txt", context.getString(R.string.offer_complete_btn_txt));
		customViewHolder.offerActionBtn.setText(buttonTxt);

		if (appMessage.getOfferWallBanner() != null) {
			customViewHolder.offerBannerImg.setVisibility(View.VISIBLE);
			ImageViewAware imageAware = new ImageViewAware(customViewHolder.offerBannerImg, false);
			imageLoader.displayImage(appMessage.getOfferWallBanner(), imageAware, options, new SimpleImageLoadingListener());
		} else {
			customViewHolder.offerBannerImg.setVisibility(View.GONE);
		}

		// Only CPS offers show the "upto" label.
		if (appMessage.isCps()) {
            customViewHolder.offerWalletUptoTxt.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.offerWalletUptoTxt.setVisibility(View.GONE);
        }

	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		// With a null root, the layout_ attributes on the item's root element are not applied
		// against the RecyclerView.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_offers_complete_item, null);

		return new CustomViewHolder(view);
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero items, so nothing is bound.
		return (null != appMessageList ? appMessageList.size() : 0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
