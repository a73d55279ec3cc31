/*
 * Builds the referral screen and sends the user's referral link out through one of several share
 * channels. onCreate sets up the image options, onAttach keeps the activity, and onCreateView
 * binds every view, sets this fragment as their click listener, then calls initialize. initialize
 * fills the texts, the visible icons and the background from remote-config lookups and the cached
 * API response, and it stores shareLink and shareMsg. onClick reads those two fields to share,
 * copy and log. If no cached response exists, nothing is filled in and both fields stay null.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welvivan.ladooo.model.FacebookShareInfoModel;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ShareHelper;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.Map;

public class ReferralFragment extends FacebookShareFragment implements View.OnClickListener {
	/**
	 * Set in onAttach; used for resources, config defaults, share intents, the clipboard and
	 * logging.
	 */
	Activity mActivity;
	private ImageView referralBg;
	private TextView referralTitleInfo,referralTitle;
	private TextView referralAmt;
	private TextView referralDesc;
	private TextView referralShareLinkTitle;
	private TextView referralCopyTxt;
	private TextView referralShareLink,referralBtn,referralShareOtherTitle;
	/**
	 * Each icon is made VISIBLE only when its config flag holds; nothing here hides one, so a
	 * false flag leaves the layout's own visibility.
	 */
	private ImageView img_fb,img_tw,img_hike,img_mail;;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in onCreate and reused for the background image load.
	 */
	DisplayImageOptions options; 
	
	/**
	 * Written by initialize and read by onClick for the Facebook link and the clipboard; null
	 * until initialize finds a cached response.
	 */
	private String shareLink;
	/**
	 * Message body passed to every share channel in onClick.
	 */
	private String shareMsg; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the launcher icon while loading and on failure, and caches in memory and on disk.
		// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888 and has no alpha. The fade-in
		// lasts 300 ms.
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
	
	
	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		// onAttach runs before onCreateView, so mActivity is set by the time initialize uses it.
		this.mActivity = mActivity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_referral, parent, false);
		referralBg = (ImageView) view.findViewById(R.id.referral_bg);
		referralTitleInfo  = (TextView) view.findViewById(R.id.referral_title_info);
		referralTitle = (TextView) view.findViewById(R.id.referral_title);
		referralAmt = (TextView) view.findViewById(R.id.referral_amount);
		referralDesc = (TextView) view.findViewById(R.id.referral_desc);
		referralShareLinkTitle = (TextView) view.findViewById(R.id.referral_share_title);
		referralShareLink = (TextView) view.findViewById(R.id.referral_share_link);
		referralCopyTxt = (TextView) view.findViewById(R.id.referral_copy_txt);
		// The copy text, the share button and the four icons all share this listener; onClick
		// tells them apart by reference.
		referralCopyTxt.setOnClickListener(this);
		referralBtn = (TextView) view.findViewById(R.id.referral_share_btn);
		referralBtn.setOnClickListener(this);
		referralShareOtherTitle = (TextView) view.findViewById(R.id.referral_share_other_title);
		
		img_fb = (ImageView) view.findViewById(R.id.id_fb);
		img_fb.setOnClickListener(this);
		img_tw = (ImageView) view.findViewById(R.id.id_twitter);
		img_tw.setOnClickListener(this);
		img_hike = (ImageView) view.findViewById(R.id.id_hike);
		img_hike.setOnClickListener(this);
		img_mail = (ImageView) view.findViewById(R.id.id_mail);
		img_mail.setOnClickListener(this);
		// Must come after every findViewById above, because initialize writes into these views.
		initialize();	
		return view;
	} 

	/**
	 * Does all its work only when a cached APIResponseMessage exists. Each text uses the bundled
	 * string resource as the config default.
	 */
	private void initialize(){
		Map<String, String> eventLogMap = new HashMap<String, String>();
		StatsWrapper.logScreen(mActivity, "Referral", eventLogMap);
		APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
		if(responseMessage != null){
			// The Hike icon defaults to whether that app is installed; the other three icons
			// default to true.
			if(Genie.getInstance().getBooleanValue("referral_screen", "referral_hike", PulsaFreeUtils.isAppInstalled(mActivity, "com.bsb.hike")))
				img_hike.setVisibility(View.VISIBLE);
			if(Genie.getInstance().getBooleanValue("referral_screen", "referral_fb",true)) 
				img_fb.setVisibility(View.VISIBLE);
			if(Genie.getInstance().getBooleanValue("referral_screen", "referral_twitter",true)) 
				img_tw.setVisibility(View.VISIBLE);
			if(Genie.getInstance().getBooleanValue("referral_screen", "referral_others",true)) 
				img_mail.setVisibility(View.VISIBLE);
			String referralBgUrl = Genie.getInstance().getStringValue("referral_screen", "referral_bg", String.format("drawable://%s", R.drawable.referral_img));
			// The false argument stops the loader from taking the decode size from the view's
			// measured size.
			ImageViewAware imageAware = new ImageViewAware(referralBg, false);
			imageLoader.displayImage(referralBgUrl, imageAware, options,new SimpleImageLoadingListener());
			// Formats the referral credit using the currency's decimal count from the same user
			// message.
			String creditAmount = TextUtils.formatValue(responseMessage.getUserMessage().getReferralCredit(),responseMessage.getUserMessage().getCurrencyDecimal());
			referralTitleInfo.setText(Genie.getInstance().getStringValue("new_referral_screen", "referral_title_info",mActivity.getString(R.string.new_referral_title_info))); 
			referralTitle.setText(Genie.getInstance().getStringValue("new_referral_screen", "referral_title",mActivity.getString(R.string.new_referral_title))); 
			// The symbol sits on the first line and the amount on the second. The size spans below
			// cover only the text before the newline. For example, "$\n10" has its newline at
			// index 1, so only "$" is resized.
			String refferralAmtStr = PulsaFreeUtils.getCurrencySymbol(mActivity)+"\n"+creditAmount;
			SpannableStringBuilder refferralAmtText = new SpannableStringBuilder(refferralAmtStr);
			String countryCode = PulsaFreeUtils.getCountryCode(mActivity);
			// For "ID" the text is 20 sp, an ID-specific background is used and the symbol span is
			// 26 px. Any other or null country code gets a square ribbon, a background looked up
			// by name and a 45 px symbol span.
			if(countryCode!=null && countryCode.equalsIgnoreCase("ID")){
				referralAmt.setTextSize(20);		
				referralAmt.setBackgroundResource(R.drawable.ic_notif_refer_icon_id);
				referralAmt.setPadding(0, 10, 0, 0);
				refferralAmtText.setSpan(new AbsoluteSizeSpan(26), 0, refferralAmtStr.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}else{
				ViewGroup.LayoutParams layoutParams=referralAmt.getLayoutParams();
				// getDimension returns pixels as a float; the int cast drops the fraction.
				layoutParams.height=(int) mActivity.getResources().getDimension(R.dimen.referral_ribbon_size);
				layoutParams.width=(int) mActivity.getResources().getDimension(R.dimen.referral_ribbon_size);
				referralAmt.setLayoutParams(layoutParams);	
				referralAmt.setBackgroundResource(TextUtils.getImageId(mActivity, "ic_notif_refer_icon")); 
				referralAmt.setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.refer_padding_top), 0, 0);
				refferralAmtText.setSpan(new AbsoluteSizeSpan(45), 0, refferralAmtStr.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				// The description padding is set only in this non-ID branch.
				referralDesc.setPadding(0, 15, 0, 0);
			}
			referralAmt.setText(refferralAmtText);
			String referralDescStr = Genie.getInstance().getStringValue("new_referral_screen", "referral_desc",mActivity.getString(R.string.new_referral_desc));
			// Every "~" is replaced with symbol, space and amount. For example, "Get ~ free" with
			// "$" and "10" becomes "Get $ 10 free".
			referralDesc.setText(referralDescStr.replace("~", PulsaFreeUtils.getCurrencySymbol(mActivity)+" "+creditAmount));
			referralShareLinkTitle.setText(Genie.getInstance().getStringValue("new_referral_screen", "referral_share_title",mActivity.getString(R.string.new_referral_share_title)));
			// Defaults to the shareUrl from the cached user message.
			shareLink = Genie.getInstance().getStringValue("referral_screen", "referral_link_txt", responseMessage.getUserMessage().shareUrl);
			referralShareLink.setText(shareLink); 
			referralCopyTxt.setText(Genie.getInstance().getStringValue("new_referral_screen", "referral_copy_txt",mActivity.getString(R.string.new_referral_copy_txt)));
			referralBtn.setText(Genie.getInstance().getStringValue("new_referral_screen", "referral_btn_txt",mActivity.getString(R.string.new_referral_btn_txt)));
			// The cast assumes refer_dialog_btn_bg is a shape drawable; its corner radius comes
			// from a dimension.
			GradientDrawable drawable=(GradientDrawable)mActivity.getResources().getDrawable(R.drawable.refer_dialog_btn_bg);
			drawable.setCornerRadius((int) mActivity.getResources().getDimension(R.dimen.referral_bg_corner_radius));
			referralBtn.setBackgroundDrawable(drawable);
			// Padding is set after the background because setting a background can replace the
			// view's padding with the drawable's own.
			referralBtn.setPadding(
					(int) mActivity.getResources().getDimension(R.dimen.padding_xlarge), 
					(int) mActivity.getResources().getDimension(R.dimen.padding), 
					(int) mActivity.getResources().getDimension(R.dimen.padding_xlarge), 
					(int) mActivity.getResources().getDimension(R.dimen.padding));
			referralShareOtherTitle.setText(Genie.getInstance().getStringValue("new_referral_screen", "referral_share_others_title",mActivity.getString(R.string.new_referral_share_others_title)));
			// The default is the user message's "shareLinkTxt" parameter, which itself falls back
			// to the string resource named shareLinkTxt.
			shareMsg = Genie.getInstance().getStringValue("referral_screen", "referral_link_txt", (String)responseMessage.getUserMessage().getParamsValue("shareLinkTxt", TextUtils.getResourceString(mActivity, "shareLinkTxt")));
		}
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
	 * Each share branch tags ReferredVia and logs a "Refer" event after starting the share. The
	 * copy branch logs only exceptions.
	 */
	@Override
	public void onClick(View view) {
		Map<String, String> eventLogMap = new HashMap<String, String>();
		// Name, caption, image and picture come from config with string-resource defaults. Image
		// and picture both read the same "fb_share_img" key.
		if(img_fb==view){
			eventLogMap.put("ReferredVia", "Facebook"); 
			FacebookShareInfoModel shareInfo = new FacebookShareInfoModel();
			shareInfo.setName(Genie.getInstance().getStringValue("new_referral_screen", "fb_share_name", mActivity.getString(R.string.fb_share_name)));
			shareInfo.setCaption(Genie.getInstance().getStringValue("new_referral_screen", "fb_share_caption", mActivity.getString(R.string.share_desc_txt)));
			shareInfo.setDescription(shareMsg);
			shareInfo.setLink(shareLink);
			shareInfo.setImage(Genie.getInstance().getStringValue("new_referral_screen", "fb_share_img", mActivity.getString(R.string.share_img_txt)));
			shareInfo.setPicture(Genie.getInstance().getStringValue("new_referral_screen", "fb_share_img", mActivity.getString(R.string.share_img_txt)));
			shareLadoooOnFacebook(shareInfo, true);
			StatsWrapper.logEvent(mActivity, "Refer", eventLogMap);
		}else if(img_tw==view){
			eventLogMap.put("ReferredVia", "Twitter"); 
			ShareHelper.getInstance().shareViaTwitter(mActivity, shareMsg);
			StatsWrapper.logEvent(mActivity, "Refer", eventLogMap);
		}else if(img_mail==view){
			eventLogMap.put("ReferredVia", "email"); 
			// With a configured mail image URL, the image and message go through other apps;
			// without one, a plain email share is used.
			String referralMailUrl = Genie.getInstance().getStringValue("referral_screen", "mail_imgUrl", null);
			if(referralMailUrl != null)
				ShareHelper.getInstance().shareImageViaOthers(mActivity, referralMailUrl, shareMsg);
			else
			ShareHelper.getInstance().shareViaEmail(mActivity, shareMsg);
			StatsWrapper.logEvent(mActivity, "Refer", eventLogMap);
		}else if(referralBtn==view){
			// The main button shares through WhatsApp when it is installed. Otherwise it follows
			// the mail icon's flow and logs "email".
			if(PulsaFreeUtils.isAppInstalled(mActivity, "com.whatsapp")){
				eventLogMap.put("ReferredVia", "Whatsapp"); 
				String referralWhatsappUrl = Genie.getInstance().getStringValue("referral_screen", "whatsapp_imgUrl", null);
				if(referralWhatsappUrl != null)
					ShareHelper.getInstance().shareImageViaWhatsapp(mActivity, referralWhatsappUrl, shareMsg);
				else
				ShareHelper.getInstance().shareOnWhatsapp(mActivity, shareMsg);
				StatsWrapper.logEvent(mActivity, "Refer", eventLogMap);
			}else {
				eventLogMap.put("ReferredVia", "email"); 
				String referralMailUrl = Genie.getInstance().getStringValue("referral_screen", "mail_imgUrl", null);
				if(referralMailUrl != null)
					ShareHelper.getInstance().shareImageViaOthers(mActivity, referralMailUrl, shareMsg);
				else
				ShareHelper.getInstance().shareViaEmail(mActivity, shareMsg);
				StatsWrapper.logEvent(mActivity, "Refer", eventLogMap);
			}
		}else if(img_hike==view){
			eventLogMap.put("ReferredVia", "Hike"); 
			ShareHelper.getInstance().shareViaMessenger(mActivity, "com.bsb.hike", shareMsg);
			StatsWrapper.logEvent(mActivity, "Refer", eventLogMap);
		}else if(referralCopyTxt==view){
			// Before Honeycomb (API 11) only the older text ClipboardManager exists. Any exception
			// is logged and the toast is skipped.
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(shareLink);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Share Code:", shareLink);
					clipboard.setPrimaryClip(clip);
				}
				Toast.makeText(mActivity, getString(R.string.sharecode_copy_clipboard), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				StatsWrapper.logException(e); 
			}
		}
	}
}
