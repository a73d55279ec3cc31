/*
 * Wraps the app's backend calls. Each network method builds a fresh Retrofit AdService client for
 * PulsaFreeConstants.backendUrl(). It sends the device identifier, the current time in
 * milliseconds as a string, and a secret key computed from that same string, and passes an
 * asynchronous callback wrapped in CancelableCallback (CCallback for the event list). Results land
 * mainly in PulsaFreeUtils.writeAPIResponseMessage and the LadoooContext singleton cache: moments,
 * referral, event list and the profile flag. Some callbacks also drive the UI through spinner
 * dialogs, toasts, dialogs, or finishing the activity and starting HomeFragmentActivity. Most
 * methods ignore failures. Instance methods are reached through the lazily created instance from
 * getInstance, while static methods call getAdService directly.
 */
package com.welvivan.ladooo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.welvivan.ladooo.BuildConfig;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.callback.CCallback;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.LadoooDbService;
import com.welvivan.ladooo.db.LadoooUtils;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavHelper;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.AppMoment;
import com.welvivan.model.UserMoment;
import com.welvivan.service.AdService;
import com.squareup.okhttp.OkHttpClient;
import com.mitazo.base.device.Device;
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.base.location.DeviceLocation;
import com.mitazo.base.location.LocationInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Implements PulsaFreeConstants so that interface's members are in scope here. Apart from the
 * singleton field the class keeps no state of its own, so calls share data only through
 * LadoooContext and the stores behind PulsaFreeUtils.
 */
public class ServiceUtils implements PulsaFreeConstants {

	/**
	 * Holds the shared instance that getInstance creates on first use.
	 */
	protected static ServiceUtils serviceUtils;

	/**
	 * Used by the static methods. Each call builds a new OkHttpClient and RestAdapter and caches
	 * neither, so every request gets its own client.
	 */
	protected static AdService getAdService() {
		OkHttpClient httpClient = new OkHttpClient();
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setEndpoint(PulsaFreeConstants.backendUrl()).setClient(new OkClient(httpClient))
		.build();
		
		// The log level comes from the build configuration, so each build type decides how much
		// request and response detail Retrofit logs.
		restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);

		return restAdapter.create(AdService.class);
	}
	
	/**
	 * Same configuration as getAdService, used by the instance methods. Both return a proxy for
	 * the same AdService interface.
	 */
	protected AdService getService() {
		OkHttpClient httpClient = new OkHttpClient();
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setEndpoint(PulsaFreeConstants.backendUrl()).setClient(new OkClient(httpClient))
		.build();
		
		restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);

		return restAdapter.create(AdService.class);
	}

	/**
	 * Creates the instance lazily on the first call, then returns that same object each time
	 * after.
	 */
	public static ServiceUtils getInstance(){
		if (serviceUtils == null) {
			serviceUtils = new ServiceUtils();
		}
		return serviceUtils;
	}
	/**
	 * Reports completion of appMessage's app. On success the install record is updated in the
	 * local database before the background service is enabled, so the service starts with the
	 * updated record.
	 */
	public void updateFailedApps(final Context context,final AppMessage appMessage){
		// The same timestamp string is sent as a parameter and fed to getSecretKey, so the key
		// matches the time value sent with the request.
		final String timestamp = String.valueOf(System.currentTimeMillis());
		getService().complete(null,appMessage.getAppId(),DeviceUtils.getIdentifier(context),PulsaFreeUtils.getSecretKey(context, timestamp),timestamp,new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				LadoooDbService.getDbService().updateInstall(apiResponseMessage,appMessage);
				LadoooUtils.getInstance().enableBackgroundService(context);
			}

			@Override
			public void failure(RetrofitError error) {

			}
		}));
	}

	/**
	 * Only daily-reward moments send start and end dates. Others send null dates, and daysCount
	 * stays "0" when moment is null.
	 */
	public void updateDailyMoment(final Context context,final UserMoment moment,String usedData){
		final String timestamp = String.valueOf(System.currentTimeMillis());
		try {
			String startDate = null, endDate = null,daysCount="0";
			if (moment!=null&&moment.isDailyReward()) startDate = moment.getStartDate();
			if (moment!=null&&moment.isDailyReward()) endDate = moment.getEndDate();
			if (moment!=null) daysCount = String.valueOf(moment.getDaysCount());

			// Parsing and then formatting with the same pattern normalizes the dates. Unpadded
			// fields come back zero-padded, such as a month "1" becoming "01", and any text after
			// the day, such as a time part, is dropped.
			final SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd");

			String startDateSTR = startDate;
			if (startDate!=null) {
				Date date = sdfOutput.parse(startDate);
				startDateSTR = sdfOutput.format(date);
			}

			String endDateSTR = endDate;
			if (endDate!=null) {
				Date date = sdfOutput.parse(endDate);
				endDateSTR = sdfOutput.format(date);
			}

			// A ParseException from a bad date, or a NullPointerException from a null moment, is
			// thrown before this request is built. The catch below swallows it, so nothing is
			// sent.
			getService().updateMoment(moment.getAppId(), moment.getMomentName(), startDateSTR, endDateSTR, daysCount, usedData,DeviceUtils.getIdentifier(context), PulsaFreeUtils.getSecretKey(context, timestamp), timestamp, new CancelableCallback<>(new Callback<APIResponseMessage>() {
				@Override
				public void success(APIResponseMessage apiResponseMessage, Response response) {
					// On any response the message is stored and the day's moments are fetched
					// again, whatever the status. Only the cached-entry removal below depends on
					// "success".
					PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
					getCurrentDayAppMoments(context);
					if (apiResponseMessage.getStatus().equalsIgnoreCase("success")){
						Map<String, AppMoment> localMoments = LadoooContext.getInstance().getAppMomentsMap();
						// Cached moments are keyed as appId + "~" + momentName, e.g. "42~data"; the
						// entry is dropped only when the server reports success.
						if (localMoments!=null&&localMoments.remove(moment.getAppId()+"~"+moment.getMomentName())!=null)
							LadoooContext.getInstance().setAppMomentsMap(localMoments);
					}
				}

				@Override
				public void failure(RetrofitError error) {
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always reports the moment "data" with null dates and count, whatever moment is passed in.
	 * Only usedData and appId come from the arguments.
	 */
	public void claimDailyMoment(final AppCompatActivity activity,String appId,final String linkText,final String phone,final AppMessage appMessage,UserMoment moment,String usedData){
		final String timestamp = String.valueOf(System.currentTimeMillis());
		try {
			getService().updateMoment(appId, "data", null, null, null, usedData, DeviceUtils.getIdentifier(activity),
					PulsaFreeUtils.getSecretKey(activity, timestamp), timestamp, new CancelableCallback<>(new Callback<APIResponseMessage>() {
				@Override
				public void success(APIResponseMessage apiResponseMessage, Response response) {
					// Refreshes the day's moments before storing the response. The toast and the
					// claim dialog both show the status-dependent text, while the dialog's title
					// is always the rewarded title.
					getCurrentDayAppMoments(activity);
					PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
					String shareContent = null;
					if(apiResponseMessage.getStatus().equalsIgnoreCase("success")){
						shareContent = activity.getString(R.string.pager_screen_rewarded_dialog_title);
					}else{
						shareContent = activity.getString(R.string.pager_screen_dialog_txt);
					}

					Toast.makeText(activity,shareContent,Toast.LENGTH_LONG).show();
					DialogFactory.getInstance().showClaimDataDialog(activity,shareContent,
							activity.getString(R.string.pager_screen_rewarded_dialog_title),linkText, phone, appMessage);
				}

				@Override
				public void failure(RetrofitError error) {
					// show only the part after the first colon when there is one
					String errorMessage = error.getLocalizedMessage();
					if (errorMessage != null && errorMessage.contains(":"))
						errorMessage = errorMessage.split(":")[1];
					// For a message "Failed: host: down", split gives " host", the text between
					// the first and second colon with its leading space kept. Without a colon the
					// full message, or null, is passed to the dialog.
					DialogFactory.getInstance().showErrorDialog(activity,errorMessage);
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the server's current "data" moments. If nothing is cached, the server object is
	 * stored as is. Otherwise each server moment's usedData is merged with the cache before the
	 * whole object replaces the cached one.
	 */
	public void getCurrentDayAppMoments(final Context context){
		final String timestamp = System.currentTimeMillis()+"";
		getService().getDailyAppMoments("data", DeviceUtils.getIdentifier(context),PulsaFreeUtils.getSecretKey(context,timestamp),timestamp,new CancelableCallback<>(new Callback<AppMoment>() {
			@Override
			public void success(AppMoment currentAppMoment, Response response) {
				if (currentAppMoment!=null){
					AppMoment localAppMoment = LadoooContext.getInstance().getAppMoment();
					if (localAppMoment!=null){
						for (UserMoment moment : currentAppMoment.getMoments()) {
							// On a new day the cached usage is yesterday's: it is not merged and
							// the day's usage starts from zero.
							if (!TimeUtils.compareTwoDates(currentAppMoment.getCurrentDate(), localAppMoment.getCurrentDate())){
								moment.setUsedData(0.0);
								continue;
							}
							// Compares against every cached moment named "data", ignoring case,
							// and keeps the larger figure. For example, cached 120.5 against
							// server 80.0 keeps 120.5, so a local count that is ahead of the
							// server is not lost.
							for (UserMoment localMoment : localAppMoment.getMoments())
								if (localMoment!=null&&localMoment.getMomentName()!=null&&
										localMoment.getMomentName().equalsIgnoreCase("data"))
									moment.setUsedData(localMoment.getUsedData()>=moment.getUsedData()?localMoment.getUsedData():moment.getUsedData());
						}
						// Both branches replace the cached AppMoment with the server's object. The
						// merge above only adjusts the usedData values inside it.
						LadoooContext.getInstance().setAppMoment(currentAppMoment);
					}else LadoooContext.getInstance().setAppMoment(currentAppMoment);
				}
			}

			@Override
			public void failure(RetrofitError error) {}
		}));
	}

	/**
	 * Sends a completion for appId. The response is stored only when it is non-null with status
	 * "success", ignoring case, and other responses and failures change nothing.
	 */
	public void rewardForSharingInFb(final Context context,String appId){
		final String timestamp = String.valueOf(System.currentTimeMillis());
		getService().complete(null,appId,DeviceUtils.getIdentifier(context),PulsaFreeUtils.getSecretKey(context, timestamp),timestamp,new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				if (apiResponseMessage!=null&&apiResponseMessage.getStatus().equalsIgnoreCase("success"))
					PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
			}

			@Override
			public void failure(RetrofitError error) {
			}
		}));
	}
	/**
	 * Sends one map whose only key is "segments". The response is ignored either way.
	 */
	public void updateUserInfo(final Context context,List<String> segments){
		final String timestamp = String.valueOf(System.currentTimeMillis());
		Map<String,Object> params = new HashMap<>();
		params.put("segments", segments);

		getService().updateUserInfo(params,DeviceUtils.getIdentifier(context),PulsaFreeUtils.getSecretKey(context, timestamp),timestamp,
				new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
			}

			@Override
			public void failure(RetrofitError error) {
			}
		}));
	}

	/**
	 * Reads location, advertising id, Android id and carrier through Device and sends them with
	 * the locale and app info. Neither outcome changes any local state.
	 */
	public void updateRefreshParams(final Context context){
		final String timestamp = String.valueOf(System.currentTimeMillis());
		Device device = new Device(context);

		getAdService().updateParams(DeviceUtils.getIdentifier(context),PulsaFreeUtils.getSecretKey(context, timestamp),timestamp,
				device.getLatitude(),device.getLongitude(),
				device.getAddressLine1(),device.getCity(), device.getState(),
				device.getCountryCode(),PulsaFreeUtils.getLocale(context),device.getAdvertisingId(),
				device.getAndroidId(),device.getCarrier(),DataUtils.getAppInfo(context),new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {}

			@Override
			public void failure(RetrofitError error) {}
		}));
	}

	/**
	 * Posts the work to the main thread's queue, so the request is started later on the main
	 * thread whatever thread calls this.
	 */
	public void getUserInfo(final Context context){
		Handler handler=new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){
			public void run(){
				getUserInfoAsync(context);
			}
		});
	}

	/**
	 * On success the segment rules are stored before the background service is enabled. Failures
	 * leave both untouched.
	 */
	public void getUserInfoAsync(final Context context){
		final String timestamp = String.valueOf(System.currentTimeMillis());

		getService().getUserInfo(DeviceUtils.getIdentifier(context),PulsaFreeUtils.getSecretKey(context, timestamp),timestamp, new CancelableCallback<>(new Callback<List>() {
			@Override
			public void success(List segmentRules, Response response) {
				PulsaFreeUtils.writeUserDataModel(segmentRules);
				LadoooUtils.getInstance().enableBackgroundService(context);
			}

			@Override
			public void failure(RetrofitError error) {

			}
		}));
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, such as the main thread. Otherwise Android throws at construction.
	 */
	public void refreshAsync(final Activity activity){
		Handler handler=new Handler();
		handler.post(new Runnable(){
			public void run(){
				refresh(activity);
			}
		});
	}

	/**
	 * Unlike callRefresh, this shows no spinner and never navigates. Success only stores the
	 * response, and failure only dismisses a spinner dialog the caller may have opened.
	 */
	public void refresh(final Activity activity){
		final String timestamp = String.valueOf(System.currentTimeMillis());
		DeviceLocation deviceLocation = new LocationInfo(activity).getLocation();
		getAdService().refreshPost(DeviceUtils.getIdentifier(activity),PulsaFreeUtils.getSecretKey(activity, timestamp),timestamp,
				deviceLocation.getLatitude(),deviceLocation.getLongitude(),
				deviceLocation.getAddressLine1(),deviceLocation.getCity(), deviceLocation.getState(),
				deviceLocation.getCountryCode(),PulsaFreeUtils.getLocale(activity),"",
				DeviceInfo.getAndroidId(activity),DeviceInfo.getNetworkCarrier(activity),DataUtils.getAppInfo(activity),
				new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
			}

			@Override
			public void failure(RetrofitError error) {
				PulsaFreeLoader.dismissSpinnerDialog();
			}
		}));
	}

	/**
	 * Marks the profile completed on any successful HTTP response, without checking the returned
	 * status. The println lines only write to standard output.
	 */
	public void updateProfile(final Activity activity, Map params){
		final String timestamp = System.currentTimeMillis()+"";
		getService().updateProfile(params,DeviceUtils.getIdentifier(activity),PulsaFreeUtils.getSecretKey(activity, timestamp),timestamp,
				new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				try {
					LadoooContext.getInstance().setProfileCompleted(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("#######PROFILE UPDATED############" + apiResponseMessage);

			}

			@Override
			public void failure(RetrofitError error) {
				System.out.println("#######PROFILE FAILED############");
			}
		}));
	}
	/**
	 * The spinner is shown before the request and dismissed in both callbacks. On success the
	 * response is stored, the event list may be updated, and the current activity is finished and
	 * replaced by HomeFragmentActivity.
	 */
	public static void callRefresh(final Activity activity){
		PulsaFreeLoader.showSpinnerDialog(activity, true);
		final String timestamp = System.currentTimeMillis()+"";
		DeviceLocation deviceLocation = new LocationInfo(activity).getLocation();
		getAdService().refreshPost(DeviceUtils.getIdentifier(activity),PulsaFreeUtils.getSecretKey(activity, timestamp),timestamp,
				deviceLocation.getLatitude(),deviceLocation.getLongitude(),
				deviceLocation.getAddressLine1(),deviceLocation.getCity(), deviceLocation.getState(),
				deviceLocation.getCountryCode(),PulsaFreeUtils.getLocale(activity),"",
				DeviceInfo.getAndroidId(activity),DeviceInfo.getNetworkCarrier(activity),DataUtils.getAppInfo(activity),new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				PulsaFreeLoader.dismissSpinnerDialog();
				PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
				// The eventVersion value is cast straight to Double, so it must be a Double or
				// absent, in which case the default null is passed on.
				if(apiResponseMessage != null && apiResponseMessage.getUserMessage() != null)
					EventHelper.updateEventList(activity, (Double)apiResponseMessage.getUserMessage().getParamsValue("eventVersion", null));
				Intent mainIntent = new Intent(activity, HomeFragmentActivity.class);
				activity.finish();
				activity.startActivity(mainIntent);
			}

			@Override
			public void failure(RetrofitError error) {
				PulsaFreeLoader.dismissSpinnerDialog();
			}
		}));
	}
	/**
	 * Updates the local user profile first, then sends the current locale. The success path
	 * matches callRefresh: store, update the event list, then restart the home screen.
	 */
	public static void updateLocale(final Activity activity){
		PulsaFreeUtils.updateUserProfile(activity);
		PulsaFreeLoader.showSpinnerDialog(activity, true);
		final String timestamp = System.currentTimeMillis()+"";
		getAdService().updateLocale(PulsaFreeUtils.getLocale(activity),DeviceUtils.getIdentifier(activity),PulsaFreeUtils.getSecretKey(activity, timestamp),timestamp,new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				PulsaFreeLoader.dismissSpinnerDialog();
				PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
				if(apiResponseMessage != null && apiResponseMessage.getUserMessage() != null)
					EventHelper.updateEventList(activity, (Double)apiResponseMessage.getUserMessage().getParamsValue("eventVersion", null));
				Intent mainIntent = new Intent(activity, HomeFragmentActivity.class);
				activity.finish();
				activity.startActivity(mainIntent);
			}

			@Override
			public void failure(RetrofitError error) {
				PulsaFreeLoader.dismissSpinnerDialog();
			}
		}));
	}

	/**
	 * Success clears the cached referral map. Failure replaces it with tries plus one, the
	 * shareCode and status "-1". For example, a cached tries of "2" becomes 3.
	 */
	public static void updateReferStatus(Activity activity, final String shareCode){
		try {
			final String timestamp = System.currentTimeMillis()+"";
			// Created before the call so the failure callback can fill it. The outer try only
			// covers building the request; the callbacks run later, outside it.
			final HashMap<String, Object> map = new HashMap<>();
			getAdService().shareCode(shareCode,DeviceUtils.getIdentifier(activity),PulsaFreeUtils.getSecretKey(activity, timestamp),timestamp,new CancelableCallback<>(new Callback() {
				@Override
				public void success(Object o, Response response) {
					try {
						LadoooContext.getInstance().getReferral().clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// The cached referral must already hold a "tries" entry whose text parses as
					// an integer.
					map.put("tries", Integer.valueOf(LadoooContext.getInstance().getReferral().get("tries").toString())+1);
					map.put("shareCode", shareCode);
					map.put("status", "-1");
					LadoooContext.getInstance().setReferral(map);
				}
			}));
		} catch (Exception e) {}
	}

	/**
	 * Sends "1" to the unhide call. The spinner is dismissed on both outcomes, and the home screen
	 * restarts only when the response carries a non-empty appMap; otherwise a toast reports that
	 * there are no hidden offers.
	 */
	public void fetchHiddenOffers(final Activity activity){
		PulsaFreeLoader.showSpinnerDialog(activity, true);
		final String timestamp = System.currentTimeMillis()+"";
		getService().unhideOffers("1",DeviceUtils.getIdentifier(activity),PulsaFreeUtils.getSecretKey(activity, timestamp),timestamp,new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				PulsaFreeLoader.dismissSpinnerDialog();
				if(apiResponseMessage != null && apiResponseMessage.userMessage.appMap != null && !apiResponseMessage.userMessage.appMap.isEmpty()){
					PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
					Intent mainIntent = new Intent(activity, HomeFragmentActivity.class);
					activity.finish();
					activity.startActivity(mainIntent);
				}else{
					Toast.makeText(activity, activity.getString(R.string.no_hidden_offers_txt), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				PulsaFreeLoader.dismissSpinnerDialog();
				if(error != null){
					Toast.makeText(activity, activity.getString(R.string.offer_refresh_error), Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}
	/**
	 * Posts momentName for appMessage's app with a null third argument. The response is stored
	 * only when its status is "success", ignoring case.
	 */
	public void updateMoment(final Context context, String momentName, AppMessage appMessage){
		final String timestamp = System.currentTimeMillis()+"";
		getService().postMoment(appMessage.getAppId(),momentName,null,DeviceUtils.getIdentifier(context),PulsaFreeUtils.getSecretKey(context, timestamp),timestamp,new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				if (apiResponseMessage!=null&&apiResponseMessage.getStatus().equalsIgnoreCase("success"))
					PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
			}

			@Override
			public void failure(RetrofitError error) {
			}
		}));
	}

	/**
	 * Does nothing, and no request is sent.
	 */
	public void sendPhoneContacts(Context context){
	}

	/**
	 * Sends the list exactly as given. Neither outcome changes any local state.
	 */
	public void shareLadoooToFriends(final Context context,List mobNumberList){
		final String timestamp = String.valueOf(System.currentTimeMillis());
		getService().sendContacts(mobNumberList,DeviceUtils.getIdentifier(context),PulsaFreeUtils.getSecretKey(context, timestamp),timestamp,new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
			}

			@Override
			public void failure(RetrofitError error) {
			}
		}));
	}

	/**
	 * Codes shorter than three characters, or null, are never sent: "12" is skipped while "1234"
	 * is sent. The third argument is always "0".
	 */
	public static void verificationListener(final Context context, String mobileNumber, final String codeFromServer){
		try {
			if (codeFromServer!=null&&codeFromServer.length()>=3) {
				String timestamp = System.currentTimeMillis() + "";
				getAdService().mobileAuthVerify(codeFromServer, mobileNumber, "0", DeviceUtils.getIdentifier(context), PulsaFreeUtils.getSecretKey(context, timestamp), timestamp, new CancelableCallback<>(new Callback<APIResponseMessage>() {
                    @Override
                    public void success(APIResponseMessage apiResponseMessage, Response response) {
                        // Uses case-sensitive equals, so a status of "SUCCESS" is not accepted
                        // here although the equalsIgnoreCase checks elsewhere accept it.
                        if (apiResponseMessage != null && apiResponseMessage.status.equals("success")) {
                            PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
                            Toast.makeText(context, "Your verification is successful!", Toast.LENGTH_LONG).show();
                            DeviceUtils.disableReceiver(context);
                            PulsaFreeUtils.startSMSService(context, true);
                            // After storing the response, disabling the receiver and starting the
                            // SMS service, the code is broadcast under the "otp_code" extra for
                            // any listener of this action.
                            Intent intent = new Intent("SmsMessage.intent.MAIN").putExtra("otp_code", codeFromServer);
                            context.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                }));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wraps the callback in CCallback rather than CancelableCallback. A null map leaves the cached
	 * event list unchanged.
	 */
	public static void fetchEventList(final Activity activity){
		String timestamp = System.currentTimeMillis() + "";
		getAdService().fetchEventList(DeviceUtils.getIdentifier(activity), PulsaFreeUtils.getSecretKey(activity, timestamp), timestamp, new CCallback<>(new Callback<Map>() {
			@Override
			public void success(Map eventList, Response response) {
				if(eventList != null)
					LadoooContext.getInstance().setEventList(eventList);
			}

			@Override
			public void failure(RetrofitError error) {}
		}));
	}
	/**
	 * Dismisses a spinner it does not show itself. Navigation happens only when the status is
	 * "success", ignoring case, and params holds a redirectUrl. That URL overwrites appMessage.url
	 * before NavHelper.prioritize receives the same object.
	 */
	public static void claimOffers(final ActionBarActivity activity, final AppMessage appMessage){
		final String timestamp = System.currentTimeMillis()+"";
		getAdService().claim(appMessage.id,DeviceUtils.getIdentifier(activity), PulsaFreeUtils.getSecretKey(activity, timestamp), timestamp,new CancelableCallback<>(new Callback<APIResponseMessage>() {
			@Override
			public void success(APIResponseMessage apiResponseMessage, Response response) {
				PulsaFreeLoader.dismissSpinnerDialog();
				if(apiResponseMessage != null && apiResponseMessage.status.equalsIgnoreCase("success") && apiResponseMessage.params != null && apiResponseMessage.params.get("redirectUrl") != null){
					appMessage.url = (String)apiResponseMessage.params.get("redirectUrl");
					NavHelper.getInstance().prioritize(activity, appMessage);
				}
            }

			@Override
			public void failure(RetrofitError error) {
				PulsaFreeLoader.dismissSpinnerDialog();
			}
		}));
	}
	/**
	 * Wraps the file at filePath as multipart/form-data without reading it here. The result map is
	 * only printed to standard output.
	 */
	public void uploadImage(Context context, String filePath, String name){
		TypedFile typedFile = new TypedFile("multipart/form-data", new File(filePath));
		final String timestamp = System.currentTimeMillis()+"";
		getService().uploadFile(name,typedFile,DeviceUtils.getIdentifier(context), PulsaFreeUtils.getSecretKey(context, timestamp),timestamp,new CancelableCallback<>(new Callback<Map>() {
			@Override
			public void success(Map result, Response response) {
				System.out.println("###UPLOAD###" + result);
			}

			@Override
			public void failure(RetrofitError error) {
			}
		}));
	}
}
