/*
 * Shows the stored notifications newest first, each row with a thumbnail coloured by its dialog
 * type. Opening the screen clears the notification count. A background broadcast rebuilds the
 * list, and the parent's own receiver updates the badge from the same broadcast. Tapping a row
 * opens a dialog when the text is long or the type is image; otherwise it starts the intent built
 * for that push. The logo is disabled here, so tapping it cannot open this screen again.
 */
package com.welvivan.ladooo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.notification.DefaultNotificationHelper;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TimeUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.Genie;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationActivity extends MainFragmentActivity implements AdapterView.OnItemClickListener{
	/**
	 * Image display options are built in onCreate before the first updateList; getView passes them
	 * to the image loader for every row.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    ListView listView;
    NotificationAdapter adapter;
    List<NotificationModel> notificationList;
    UserMessage userMessage;
    View notificationEmptyPanel;
    /**
     * This receiver is separate from the parent's private one. Both listen for the same action, so
     * one broadcast refreshes both the badge and this list.
     */
    private BroadcastReceiver notify_broadcastReceiver;
    private IntentFilter notifyIntentFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        NotificationActivity.this.setTheme(R.style.MyThemeInner);
        // Must come before getCToolBar, which looks up tool_bar in this layout.
        setContentView(R.layout.notification_list);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

        Toolbar toolbar = getCToolBar(this);
        if(toolbar != null){
            final TextView logoView = (TextView) toolbar.findViewById(R.id.img_ab_logo);
            logoView.setEnabled(false);
        }
        // The balance appears only when a cached API response exists; otherwise the wallet view
        // keeps its layout state.
        APIResponseMessage apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        if(apiResponseMessage != null){
            updateActionBar(toolbar, true,apiResponseMessage.userMessage);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
	   listView = (ListView) findViewById(R.id.list_notify);
	   notificationEmptyPanel = findViewById(R.id.notificationEmptyPanel);

        notifyIntentFilter = new IntentFilter("ladooo.BACKGROUND_NOTIFICATION");
        notify_broadcastReceiver = new  BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int notification_count = intent.getIntExtra("count", 0);
                    LadoooContext.getInstance().setNotificationCount(notification_count);
                    // Here the count from the broadcast leads to a rebuilt list, not just a badge
                    // update; updateList then sets the count back to 0.
                    updateList();

                } catch (Exception e) {
                    e.printStackTrace();
                    StatsWrapper.logException(e);
                }
            }};
        LocalBroadcastManager.getInstance(this).registerReceiver(notify_broadcastReceiver, notifyIntentFilter);

        updateList();

    }

    /**
     * Sorts the list returned by getNotificationAlert in place, newest first, and binds a new
     * adapter to it. When the list is null or empty it shows the empty panel instead. Any
     * exception is logged, not thrown.
     */
    final void updateList(){
        try {
            notificationList = LadoooContext.getInstance().getNotificationAlert();
            if(notificationList != null && notificationList.size()>0){
                // Showing the list counts as reading it, so the stored count drops to 0.
                LadoooContext.getInstance().setNotificationCount(0);
                Collections.sort(notificationList, new Comparator<NotificationModel>() {
                    public int compare(NotificationModel first, NotificationModel second) {
                        // Timestamps are compared as strings, not numbers. Equal-length values
                        // order correctly, but "99" sorts after "100".
                        return first.getTimeStamp().compareTo(second.getTimeStamp());
                    }
                });

                // newest first
                Collections.reverse(notificationList);
               // A fresh adapter on each refresh, backed by the same sorted list.
               adapter = new NotificationAdapter(this,notificationList);
                notificationEmptyPanel.setVisibility(View.GONE);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }else{
                notificationEmptyPanel.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
            StatsWrapper.logException(e);
        }
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Measures the row's description as if it were drawn on a single line at the view's text
        // size, to decide how the notification opens.
        NotificationModel model = adapter.getItem(position);
        TextView descView = (TextView) itemView.findViewById(R.id.notifyDescTxt);
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(descView.getTextSize());
        textPaint.getTextBounds(descView.getText().toString(), 0, descView.getText().toString().length(), bounds);
        // This is the pixel width of the whole text on one line.
        int textWidth = bounds.width();
        // long texts and image notifications open in a dialog
        if((textWidth)/descView.getWidth() >1 || (model.getType() != null && model.getType().equalsIgnoreCase("image")) ){
            DialogFactory.getInstance().showNotificationDialog(NotificationActivity.this, model);

        }else{

            // Builds the target intent from the model, passing the action this activity was
            // launched with.
            startActivity(DefaultNotificationHelper.getHelper().openPush(getApplicationContext(), model, getIntent().getAction()));

        }
	}
	
	/**
	 * Row adapter over the list passed in, which updateList has already sorted; getItem returns
	 * the typed model directly.
	 */
	public class NotificationAdapter extends ArrayAdapter{
		private final Context context;
    	private final List<NotificationModel> mData;
		
		public NotificationAdapter(Context context, List<NotificationModel> notifications) {
			super(context, R.layout.notification_list_item, notifications);
			this.context = context;
			this.mData = notifications;
		}
		
		 @Override
		    public int getCount() {
			 return mData.size();
		 }

		 @Override
		    public NotificationModel getItem(final int position) {
			 return mData.get(position);
		 }

		 
		 @Override
		    public long getItemId(int position) {
		        return mData.size();
		 }


		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {

			 // Reuses a recycled row when one is offered, and inflates a new one only when there
			 // is none.
			 View itemView = convertView;
            if(itemView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                itemView = inflater.inflate(R.layout.notification_list_item, parent, false);
            }

            TextView headerTxt = (TextView) itemView.findViewById(R.id.notifyTitleTxt);
			TextView descTxt = (TextView) itemView.findViewById(R.id.notifyDescTxt);
			TextView timeTxt = (TextView) itemView.findViewById(R.id.notifyTimeTxt);
			ImageView thumbImg = (ImageView) itemView.findViewById(R.id.notifyThumbImg);
			NotificationModel notificationModel = getItem(position);

			headerTxt.setText(notificationModel.getHeader());
			descTxt.setText(notificationModel.getAlert());
			descTxt.setMovementMethod(null);
			// The timestamp must parse as a long; a value that does not parse throws
			// NumberFormatException out of getView.
			timeTxt.setText(TimeUtils.getTimeAgo(Long.parseLong(notificationModel.getTimeStamp()),context));
			String url;
			ImageViewAware thumbItem = new ImageViewAware(thumbImg,false);
			// The circle background is tinted per dialog type and then set behind the thumbnail.
			GradientDrawable shape = (GradientDrawable)context.getResources().getDrawable(R.drawable.refer_dialog_circle_bg).mutate();
			// The dialog type picks the colour and the default image: app, recharge, referral, or
			// anything else. Each value is read under notification_screen, with the resource value
			// as the default. Color.parseColor accepts forms such as #RRGGBB and throws
			// IllegalArgumentException otherwise, and nothing here catches that.
			if(notificationModel.getDialogType().equalsIgnoreCase("app")){
				String  strNotification_app_bg = context.getString(R.string.app_bgColor);
				strNotification_app_bg=   Genie.getInstance().getStringValue("notification_screen", "notification_app_bg", strNotification_app_bg);
				int colorId_app_bg = Color.parseColor(strNotification_app_bg);
				shape.setColor(colorId_app_bg);
			 	// The stroke width of 1.4 is truncated to 1 px.
			 	shape.setStroke((int) 1.4, colorId_app_bg);
			 	String strNotification_app_imageUrl = String.format("drawable://%s",R.drawable.ic_notif_screen_default);
			 	strNotification_app_imageUrl= Genie.getInstance().getStringValue("notification_screen", "notification_app_imageUrl", strNotification_app_imageUrl);
			 	url = strNotification_app_imageUrl;
			 	// 35 px of padding on every side; the recharge branch sets no padding.
			 	thumbImg.setPadding(35, 35, 35, 35);
			}
			else 		if(notificationModel.getDialogType().equalsIgnoreCase("recharge")){
				String  strNotification_recharge_bg = context.getString(R.string.recharge_bgColor);
				strNotification_recharge_bg=   Genie.getInstance().getStringValue("notification_screen", "notification_recharge_bg", strNotification_recharge_bg);
				int colorId_recharge_bg = Color.parseColor(strNotification_recharge_bg);
				shape.setColor(colorId_recharge_bg);
			 	shape.setStroke((int) 1.4, colorId_recharge_bg);
			 	String strNotification_recharge_imageUrl = String.format("drawable://%s",R.drawable.ic_notif_screen_recharge);
			 	strNotification_recharge_imageUrl= Genie.getInstance().getStringValue("notification_screen", "notification_recharge_imageUrl", strNotification_recharge_imageUrl);
			 	url = strNotification_recharge_imageUrl;
			 	
			}
			else 		if(notificationModel.getDialogType().equalsIgnoreCase("referral")){
				String  strNotification_referral_bg = context.getString(R.string.referral_bgColor);
				strNotification_referral_bg=   Genie.getInstance().getStringValue("notification_screen", "notification_referral_bg", strNotification_referral_bg);
				int colorId_referral_bg = Color.parseColor(strNotification_referral_bg);
				shape.setColor(colorId_referral_bg);
			 	shape.setStroke((int) 1.4, colorId_referral_bg);
			 	String strNotification_referral_imageUrl = String.format("drawable://%s",R.drawable.ic_notif_screen_referral);
			 	strNotification_referral_imageUrl= Genie.getInstance().getStringValue("notification_screen", "notification_referral_imageUrl", strNotification_referral_imageUrl);
			 	url = strNotification_referral_imageUrl;
			 	thumbImg.setPadding(35, 35, 35, 35);
			}
			else {
				String  strNotification_default_bg = context.getString(R.string.default_bgColor);
				strNotification_default_bg=   Genie.getInstance().getStringValue("notification_screen", "notification_default_bg", strNotification_default_bg);
				int colorId_default_bg = Color.parseColor(strNotification_default_bg);
				shape.setColor(colorId_default_bg);
			 	shape.setStroke((int) 1.4, colorId_default_bg);
			 	String strNotification_default_imageUrl = String.format("drawable://%s",R.drawable.ic_notif_screen_default);
			 	strNotification_default_imageUrl= Genie.getInstance().getStringValue("notification_screen", "notification_default_imageUrl", strNotification_default_imageUrl);
			 	url = strNotification_default_imageUrl;
			 	thumbImg.setPadding(35, 35, 35, 35);
			}
			thumbImg.setBackgroundDrawable(shape);
		// Loads the chosen URL into the thumbnail using the shared options built in onCreate.
		imageLoader.displayImage(url, thumbItem, options, new SimpleImageLoadingListener());

		return itemView;
		
	}
	
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
     
       case android.R.id.home:
    	   // After onBackPressed the case has no break, so it runs into default, and the item
    	   // still reaches super.
    	   onBackPressed();
        default:
            break;
        }
     
        return super.onOptionsItemSelected(item);
    }
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
        // Removes only this class's receiver; the parent's onDestroy, called just above, removes
        // its own.
        if(notify_broadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notify_broadcastReceiver);
        }
	}

}
