/*
 * Sends a text or image message out of the app through share intents aimed at a given package, a
 * chooser, email, or SMS sent directly through SmsManager. The image paths load the picture
 * asynchronously with Universal Image Loader, store it in MediaStore and build the share intent
 * inside the load callback, closing the spinner on success, failure or cancel. Batch SMS goes one
 * number at a time: sendMessages registers two receivers on the application context and sends the
 * first message, and each SMS_SENT broadcast counts a part until all parts of that message are
 * sent, when the receiver sends to the next number. The counters and receivers are fields of the
 * one shared instance from getInstance, so one batch is tracked at a time.
 */
package com.welvivan.ladooo.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.ShareCodeFragmentActivity;
import com.welvivan.ladooo.model.ContactsModel;
import com.welvivan.ladooo.twitter.Twitt;
import com.welvivan.model.AppMessage;
import com.mitazo.Genie;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper implements PulsaFreeConstants{

	/**
	 * Count of the current message's parts confirmed sent; sendSMS resets it to 0 and the sent
	 * receiver compares it with mMessageSentTotalParts.
	 */
	int mMessageSentParts;
	/**
	 * Number of parts divideMessage split the current message into.
	 */
	int mMessageSentTotalParts;
	/**
	 * Index into the batch's number list of the recipient being sent to; sendMessages resets it to
	 * 0 and the sent receiver advances it.
	 */
	int mMessageSentCount;
	/**
	 * Receivers of the current batch, kept so the next registerBroadCastReceivers call can
	 * unregister them.
	 */
	private BroadcastReceiver sentReceiver;
    private BroadcastReceiver deliveredReceiver;


	private static ShareHelper shareHelper;
	/**
	 * Lazily creates the instance on first call; every caller then shares its SMS counters and
	 * receivers.
	 */
	public static ShareHelper getInstance(){
		if(shareHelper == null){

			shareHelper = new ShareHelper();
		}
		return ShareHelper.shareHelper;
	}

	public void shareViaTwitter(Activity context,String msg){
		// Connectivity is checked first; without a network only a short toast is shown and nothing
		// is posted.
		if(PulsaFreeUtils.isNetworkAvailable(context)){
			Twitt twitt = new Twitt(context,"YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
			twitt.shareToTwitter(msg);

		}else{
			Toast.makeText(context, context.getString(R.string.http_no_network_err), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the ContactPicker activity of package com.whatsapp with the text; if it can't be
	 * started the exception is caught and ShareCodeFragmentActivity opens instead.
	 */
	public void shareOnWhatsapp(Activity context,String msg){
		try{
			ComponentName contactPicker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
			Intent intent = new Intent();
			intent.setComponent(contactPicker);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			context.startActivity(new Intent(context, ShareCodeFragmentActivity.class));
		}

	}
	
	public void shareViaEmail(Activity context, AppMessage msgObj){
		// Shares the message's descOnComplete text through the String overload below.
		shareViaEmail(context, msgObj.descOnComplete);
	}
	
	public void shareViaEmail(Activity context,String txtMsg){
		
		Intent actionIntent = new Intent(Intent.ACTION_SEND);
		actionIntent.setType("plain/text");
		actionIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		actionIntent.putExtra(android.content.Intent.EXTRA_TEXT, txtMsg);
		// The chooser lists every app that handles ACTION_SEND for this type.
		context.startActivity(Intent.createChooser(actionIntent, "Share via:"));
	}

	public void shareImageViaWhatsapp(final Activity context,String imageUrl,final String msg){
		try{

			

			// loadImage returns at once and the share happens later in onLoadingComplete; the
			// catch below covers only exceptions thrown while starting the load, not ones raised
			// inside the callback.
			ImageLoader.getInstance().loadImage(imageUrl, 
					new ImageShareListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Stores the bitmap in the shared image store so the receiving app can
							// read it through the returned content URI; when that result is null
							// the text is shared without an image.
							String imgUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), loadedImage, "test",null);
							Intent actionIntent = new Intent();
							actionIntent.setAction(Intent.ACTION_SEND);
							actionIntent.putExtra(Intent.EXTRA_TEXT, msg);
							if (imgUrl != null) {
								actionIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgUrl));
							}
							actionIntent.setType("image/*");
							// setPackage limits the chooser to activities of com.whatsapp.
							actionIntent.setPackage("com.whatsapp");
							// The spinner is dismissed here once the image has loaded, or by
							// ImageShareListener when the load fails or is cancelled.
							PulsaFreeLoader.dismissSpinnerDialog();
							context.startActivity(Intent.createChooser(actionIntent, "Share image via:"));
						}
					}
					);

			
		}catch(Exception e){
			e.printStackTrace();
			context.startActivity(new Intent(context, ShareCodeFragmentActivity.class));
		}

	}
	
	/** Closes the spinner when the image to share fails to load or its load is cancelled. */
	abstract static class ImageShareListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			PulsaFreeLoader.dismissSpinnerDialog();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			PulsaFreeLoader.dismissSpinnerDialog();
		}
	}

	public void shareImageViaOthers(final Activity context,String imageUrl,final String msg){
		try{

			ImageLoader.getInstance().loadImage(imageUrl, 
					new ImageShareListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							String imgUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), loadedImage, "test",null);


							Intent actionIntent = new Intent();
							actionIntent.setAction(Intent.ACTION_SEND);
							actionIntent.putExtra(Intent.EXTRA_TEXT, msg);
							// insertImage returns null when the image could not be stored
							if (imgUrl != null) {
								Uri uri = Uri.parse(imgUrl);
								actionIntent.putExtra(Intent.EXTRA_STREAM, uri);
							}
							actionIntent.setType("image/*");

							
							PulsaFreeLoader.dismissSpinnerDialog();
							context.startActivity(Intent.createChooser(actionIntent, "Share image via:"));
						}
					}
					);

			
		}catch(Exception e){
			e.printStackTrace();
			context.startActivity(new Intent(context, ShareCodeFragmentActivity.class));
		}

	}

	public void shareViaOthers(final Activity context,final String msg){
		Intent actionIntent = new Intent();
		actionIntent.setAction(Intent.ACTION_SEND);
		actionIntent.putExtra(Intent.EXTRA_TEXT, msg);
		actionIntent.setType("text/plain");

		
		PulsaFreeLoader.dismissSpinnerDialog();
		context.startActivity(Intent.createChooser(actionIntent, "Share image via:"));
	}
	
	public void shareViaMessenger(Activity context,String pckName,String msg){
		try{
			// Sends straight to the given package with no chooser; if it has no matching activity
			// the exception is only printed.
			Intent msgIntent = new Intent(android.content.Intent.ACTION_SEND);
			msgIntent.setType("text/plain");
			msgIntent.setPackage(pckName);
			msgIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
			context.startActivity(msgIntent);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Picks a route in order: the given package if installed; else, if the app named by
	 * R.string.pname is installed, an image share when the "referral_screen"/"whatsapp_imgUrl"
	 * config value is set or a text share otherwise; else ShareCodeFragmentActivity.
	 */
	public void shareMessage(Activity context, String pckName,String msg){
		if ( PulsaFreeUtils.isAppInstalled(context, pckName)) {
			shareViaMessenger(context, pckName, msg);
		} else {
			if ( PulsaFreeUtils.isAppInstalled(context, context.getString(R.string.pname)) ) {
				String imgUrl = Genie.getInstance().getStringValue("referral_screen", "whatsapp_imgUrl", null);
				if ( imgUrl != null ) {
					shareImageViaWhatsapp(context, imgUrl, msg);
				} else {
					shareOnWhatsapp(context, msg);
				}
			} else {
				context.startActivity(new Intent(context, ShareCodeFragmentActivity.class));
			}
		}
	}

	/**
	 * Starts the Gmail compose activity by explicit class name with recipients, subject and body;
	 * if it can't be started the exception is reported through StatsWrapper.logException.
	 */
	public void sendEmail(Context activity,String[] to,String cc,String subject,String emailtext)
	{
		try{
			Intent gmailIntent = new Intent(android.content.Intent.ACTION_SEND);
			gmailIntent.setType("message/rfc822");
			gmailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			gmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
			gmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
			gmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			activity.startActivity(gmailIntent);
		}catch(Exception e){
			StatsWrapper.logException(e);
		}

	}
	
	/**
	 * Sends one independent SMS per contact whose phone type equals "2", ignoring case; other
	 * contacts are skipped and no sends are chained.
	 */
	public void sendSms(Context context, List<ContactsModel> numbers, String content){
		for ( ContactsModel contact : numbers ) {
			if ( contact.getPhoneType().equalsIgnoreCase( "2" ) ) {
				sendSms(context, contact.getMobileNumber(), content);
			}
		}
	}


	public void sendSms(Context context,String number,String content){
		try{
			String SENT = "sent";
			String DELIVERED = "delivered";

			Intent sentIntent = new Intent(SENT);
			Intent deliveryIntent = new Intent(DELIVERED);

			// Request code 0 with an action-only Intent means every call gets back the same
			// PendingIntent, which FLAG_UPDATE_CURRENT updates rather than replacing.
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
					sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
					deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);


			//---when the SMS has been sent---
			// Each receiver outlives the calling screen and goes once it has had its broadcast.
			context.getApplicationContext().registerReceiver(new BroadcastReceiver(){
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					// Every call registers a new pair on the same "sent" and "delivered" actions,
					// so one broadcast reaches all receivers registered at that moment and each of
					// them unregisters itself.
					receiverContext.unregisterReceiver(this);
					switch (getResultCode())
					{
					case Activity.RESULT_OK:
						break;

					default:
						break;
					}
				}
			}, new IntentFilter(SENT));

			//---when the SMS has been delivered---
			context.getApplicationContext().registerReceiver(new BroadcastReceiver(){
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					receiverContext.unregisterReceiver(this);
					switch (getResultCode())
					{
					case Activity.RESULT_OK:
						break;
					case Activity.RESULT_CANCELED:
						break;
					}
				}
			}, new IntentFilter(DELIVERED));



			SmsManager smsManager = SmsManager.getDefault();
			// Sent as a single text message; the content is not divided into parts here.
			smsManager.sendTextMessage(number, null, content, sentPI, deliverPI);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Receivers are registered before the first send so the first SMS_SENT broadcast is counted.
	 */
	public void sendMessages(List<ContactsModel> numbers, Context context, String message) {
		
		List<String> sendToNumbers = new ArrayList<String>();
		for( ContactsModel contact : numbers) {
			if(contact.getPhoneType().equalsIgnoreCase( "2" ))
				sendToNumbers.add(contact.getMobileNumber());
        }

		registerBroadCastReceivers(context, sendToNumbers, message) ;

		// Reset after registering and before sending; an empty filtered list fails
		// thereAreSmsToSend and nothing is sent.
		this.mMessageSentCount = 0;
		

		if ( thereAreSmsToSend(sendToNumbers) ) {
			sendSMS(context, sendToNumbers.get(mMessageSentCount).toString(), message) ;
		}
	}


	/**
	 * Called by the sent receiver after mMessageSentCount is advanced; once the index reaches the
	 * list size nothing more is sent.
	 */
	final void sendNextMessage(Context context, List<String> sendToNumbers, String message) {
		if ( thereAreSmsToSend(sendToNumbers) ) {
			sendSMS(context, sendToNumbers.get(mMessageSentCount).toString(), message) ;
		}
	}

	private boolean thereAreSmsToSend(List<String> sendToNumbers) {
		return this.mMessageSentCount < sendToNumbers.size();
	}


	/**
	 * Each part gets the same sent and delivered PendingIntent, one list entry per part, so each
	 * part sent fires one SMS_SENT broadcast that the batch receiver counts.
	 */
	private void sendSMS(Context context, String toPhoneNumber, String smsMessage) 
	{    
		 SmsManager smsManager = SmsManager.getDefault();
		 
		 ArrayList<String> parts = smsManager.divideMessage(smsMessage); 
		 this.mMessageSentTotalParts = parts.size();
		 
		 Log.i("Message Count", "Message Count: " + this.mMessageSentTotalParts);
		 
		 ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		 ArrayList<PendingIntent> deliverIntents = new ArrayList<PendingIntent>();  
		 
		 
		 PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				 new Intent("SMS_SENT"), PendingIntent.FLAG_UPDATE_CURRENT);

		 PendingIntent deliveredPI =  PendingIntent.getBroadcast(context, 0,
				 new Intent("SMS_DELIVERED"), PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 
		 for (int j = 0; j < this.mMessageSentTotalParts; j++) {
			 sentIntents.add(sentPI);
			 deliverIntents.add(deliveredPI);
		 }
		 
		 // Reset before sending so the sent receiver counts only this message's parts.
		 this.mMessageSentParts = 0;
		 
		 
		 smsManager.sendMultipartTextMessage(toPhoneNumber, null, parts, sentIntents, deliverIntents);
	}  


	/**
	 * Registered on the application context so the receivers keep working after the calling
	 * activity ends; they capture this batch's context, numbers and message.
	 */
	private void registerBroadCastReceivers(final Context context, 
			final List<String> sendToNumbers, final String message) {

		// the receivers of an earlier batch go first, so only this batch counts the sent parts
		if (this.sentReceiver != null) {
			// Both fields are assigned together below, so deliveredReceiver is set whenever
			// sentReceiver is.
			context.getApplicationContext().unregisterReceiver(this.sentReceiver);
			context.getApplicationContext().unregisterReceiver(this.deliveredReceiver);
		}

		// once every part of the current message is sent, move on to the next number
		 this.sentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context receiverContext, Intent intent) {

				switch (getResultCode())
				{

				case Activity.RESULT_OK:

					mMessageSentParts++;
					// Example: a message divided into 3 parts for 2 numbers; three OK broadcasts
					// bring the part count to 3, the index becomes 1 and the second number is
					// sent; after its three parts the index is 2, which equals the list size, so
					// sending stops.
					if ( mMessageSentParts== mMessageSentTotalParts ) {
						mMessageSentCount++;
						sendNextMessage(context, sendToNumbers, message);
					}
					
					break;

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					break;

				case SmsManager.RESULT_ERROR_NO_SERVICE:
					break;

				case SmsManager.RESULT_ERROR_NULL_PDU:
					break;

				case SmsManager.RESULT_ERROR_RADIO_OFF:
					break;

				}

			}

		};

		//---when the SMS has been delivered---
		this.deliveredReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					break;
				case Activity.RESULT_CANCELED:
					break;
				}

			}



		};

		context.getApplicationContext().registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
		context.getApplicationContext().registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));

	}

}
