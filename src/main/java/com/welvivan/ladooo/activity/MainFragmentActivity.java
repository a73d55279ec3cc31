/*
 * A base activity that other screens extend. It builds the custom toolbar, which has a wallet
 * button and a notification badge on the logo. It keeps that badge in step with a notification
 * count held in LadoooContext, using a local broadcast. It opens and closes a stats session as the
 * activity starts and stops, and it builds Retrofit service clients. getCToolBar must run before
 * updateActionBar or updateNotification, because it is the only place badgeView is created; with
 * no badge, updateNotification fails inside its own try block and only logs the error.
 */
package com.welvivan.ladooo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welvivan.ladooo.BuildConfig;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.error.CustomErrorHandler;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.ladooo.views.BadgeView;
import com.welvivan.model.UserMessage;
import com.welvivan.service.AdService;
import com.welvivan.service.LookupService;
import com.squareup.okhttp.OkHttpClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MainFragmentActivity extends ActionBarActivity implements PulsaFreeConstants {

	/**
	 * One instance is passed to every RestAdapter built below, each time wrapped in a new
	 * OkClient.
	 */
	OkHttpClient client = new OkHttpClient();
    private BroadcastReceiver notify_broadcastReceiver;
    private IntentFilter notifyIntentFilter;
    private Toolbar toolbar;
    /**
     * Stays null until getCToolBar runs, and is replaced each time getCToolBar is called.
     */
    private BadgeView badgeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A deep link opened with its URL as data only gets it as the "uri" extra its screen reads.
		if (getIntent().getData() != null && !getIntent().hasExtra("uri")) {
			getIntent().putExtra("uri", getIntent().getDataString());
		}
		// Applied before any content view exists; subclasses such as NotificationActivity call
		// setContentView only after super.onCreate returns.
		this.setTheme(R.style.MyThemeInner);


        // The action string must match the one the sender broadcasts, or onReceive never fires.
        this.notifyIntentFilter = new IntentFilter("ladooo.BACKGROUND_NOTIFICATION");
		 notify_broadcastReceiver = new  BroadcastReceiver(){
			 public void onReceive(Context context, Intent intent) {
				 try {
		            	// A missing count extra reads as 0, which hides the badge.
		            	int notification_count = intent.getIntExtra("count", 0);
		                LadoooContext.getInstance().setNotificationCount(notification_count);
		                 // getDimension returns pixels as a float and the cast truncates it, so
		                 // 12.7 becomes 12.
		                 updateNotification(getBadgeView(),(int) getResources().getDimension(R.dimen.top_badge_margin));


				 } catch (Exception e) {
		            	e.printStackTrace();
		            	
		            	StatsWrapper.logException(e);
		            }
	            }};
		// Stays registered for the whole life of the activity; onDestroy removes it.
		LocalBroadcastManager.getInstance(this).registerReceiver(notify_broadcastReceiver, notifyIntentFilter);

	}

    @Override
    protected void onStart() {
    	 super.onStart();
    	 try {
    		 // A failure to start stats is swallowed so the screen still opens; the matching end
    		 // call in onStop has no such guard.
    		 StatsWrapper.start(this);
    	 }catch (Exception e){
    		 e.printStackTrace();
    	 }
     }

     @Override
     protected void onStop() {
 	 super.onStop();
 	 StatsWrapper.end(this);

     }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(notify_broadcastReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(notify_broadcastReceiver);
		}
	}

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public BadgeView getBadgeView() {
        return badgeView;
    }

    public void setBadgeView(BadgeView badgeView) {
        this.badgeView = badgeView;
    }
    
    /**
     * Looks up tool_bar in the given activity's layout, so that activity's content view must
     * already be set. It then installs the toolbar as the support action bar, hides the title and
     * removes the content insets.
     */
    public Toolbar getCToolBar(Activity activity){
        toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setContentInsetsAbsolute(0, 0);
		// The negative top and bottom padding pulls the toolbar's content 5 px further out at each
		// edge.
		toolbar.setPadding(0, -5, 0, -5);
		TextView walletView = (TextView) toolbar.findViewById(R.id.btn_ab_wallet);
		walletView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This opens the recharge screen only until updateActionBar shows a balance; that
				// path swaps in a listener that opens the wallet screen.
				NavigationController.openAppScreen(MainFragmentActivity.this,NavigationController.getRechargeUrl(MainFragmentActivity.this));
    			
			}
		});
		final TextView logoView = (TextView) toolbar.findViewById(R.id.img_ab_logo);

        logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                	// Tapping the logo clears the count and hides the badge before the
                	// notification list opens. This path uses badge_margin, where the other paths
                	// use top_badge_margin.
                	LadoooContext.getInstance().setNotificationCount(0);
					updateNotification(getBadgeView(),(int) getResources().getDimension(R.dimen.badge_margin));
                    Intent intent= new Intent(MainFragmentActivity.this, NotificationActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    StatsWrapper.logException(e);
                }
            }
        });
        // The badge is attached to the logo view, so it is drawn over the logo.
        badgeView = new BadgeView(this,logoView);
        return toolbar;
    }
    public void updateActionBar(Toolbar toolbar, boolean showWallet,UserMessage userMessage){
        updateActionBar(toolbar,showWallet,userMessage,Boolean.TRUE);
    }

    /**
     * Builds the toolbar from the activity only when the caller has none yet.
     */
    public void updateActionBar(Activity activity,Toolbar toolbar, boolean showWallet,UserMessage userMessage) {
        if(toolbar == null){
            toolbar = getCToolBar(activity);
        }
        updateActionBar(toolbar,showWallet,userMessage);


    }
	
	public void updateActionBar(final Toolbar toolbar, final boolean showWallet,final UserMessage userMessage,boolean showNoti)
	{
		// Posted to the UI thread, so it can be called from background callbacks such as network
		// responses.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(toolbar != null){
					TextView walletView = (TextView) toolbar.findViewById(R.id.btn_ab_wallet);
					// The balance is shown only when there is a user message and showWallet is
					// true; in every other case the wallet view is removed from the layout with
					// GONE.
					if(userMessage != null & showWallet)
					{
						walletView.setVisibility(View.VISIBLE);
						walletView.setText(String.format(getString(R.string.wallet_actionbar_txt), PulsaFreeUtils.getCurrencySymbol(MainFragmentActivity.this),
								TextUtils.formatValue(userMessage.balance,userMessage.currencyDecimal)));
						walletView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ab_wallet, 0, 0, 0);
						walletView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								NavigationController.openWalletScreen(MainFragmentActivity.this,false);
								
							}
						});
						
					}
					
					else{
						walletView.setVisibility(View.GONE);
					}
					
					updateNotification(getBadgeView(),(int) getResources().getDimension(R.dimen.top_badge_margin));
                    
				}
	
			}
		});
	}

    /**
     * Puts the badge top right with the given margin, then shows the count as text when it is above
     * zero and hides the badge otherwise. Any exception, including a null badge, is logged and
     * never reaches the caller.
     */
    protected void updateNotification(BadgeView badgeView,int margin){
        try {
        	badgeView.setBadgeMargin(margin,20);
            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            if(LadoooContext.getInstance().getNotificationCount() >0){
            	badgeView.setText(String.valueOf(LadoooContext.getInstance().getNotificationCount()));
            	badgeView.show();
            }else{
            	badgeView.hide();
            }
            // keep at most ten stored notifications
            if(LadoooContext.getInstance() != null && LadoooContext.getInstance().getNotificationAlert() != null && LadoooContext.getInstance().getNotificationAlert().size() > 10){
                // Drops the single entry at index 0 on each call, so a list of 11 becomes 10.
                LadoooContext.getInstance().getNotificationAlert().remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StatsWrapper.logException(e);
        }
    }

    /**
     * Builds a new RestAdapter on each call. Errors go through CustomErrorHandler with this
     * activity, and the log level comes from the build config.
     */
    protected AdService getAdService() {
        final RestAdapter restAdapter = new
                RestAdapter.Builder()
                .setEndpoint(PulsaFreeConstants.backendUrl())
                .setClient(new OkClient(client))
                .setErrorHandler(new CustomErrorHandler(this))
                .build();

        restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);
        return restAdapter.create(AdService.class);
    }
    /**
     * Built exactly as getAdService is, and returns the same AdService interface.
     */
    protected AdService getEncryptedAdService() {
        final RestAdapter restAdapter = new
                RestAdapter.Builder()
                .setEndpoint(PulsaFreeConstants.backendUrl())
                .setClient(new OkClient(client))
                .setErrorHandler(new CustomErrorHandler(this))
                .build();

        restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);
        return restAdapter.create(AdService.class);
    }

    /**
     * Points at the separate lookup host.
     */
    protected LookupService getRechargeService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
        .setEndpoint(PulsaFreeConstants.lookupUrl())
        .setClient(new OkClient(client))
		.setErrorHandler(new CustomErrorHandler(this))
        .build();
        
		restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);
        
        return restAdapter.create(LookupService.class);
	}
	
	@Override	
    public boolean onCreateOptionsMenu(Menu menu) {	
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// the hardware menu key is consumed
		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			// Returning true means the menu key is treated as handled, so the default menu
			// behaviour does not run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
		

	/**
	 * A Retrofit client that answers every request with the JSON in the raw resource refresh. The
	 * reply has status 200, no headers and the request's own URL. It is an inner class because it
	 * needs getResources from the activity.
	 */
	public class MockClient implements Client {
        @Override public Response execute(Request request) {
            JsonParser parser = new JsonParser();
            // this code is for load json.
            InputStream inputStream = getResources().openRawResource(R.raw.refresh);
            JsonElement element = parser.parse(new BufferedReader(new InputStreamReader(inputStream)));
            List<Header> headers = Collections.emptyList();
            // The parsed tree is written back out as a compact JSON string and then sent as the
            // response body bytes.
            String mockJson = element.getAsJsonObject().toString();
            return new Response(request.getUrl(), 200, "nothing", headers, new TypedByteArray("application/json", mockJson.getBytes()));
        }
    }

}
