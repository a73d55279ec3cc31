/*
 * Lists the user's completed offers in a pull-to-refresh RecyclerView and routes taps on them by
 * ad type. onResume reloads the stored API response after half a second and passes its user
 * message to updateList. updateList rebuilds the adapter and switches between the list and the
 * empty text. A swipe refresh waits two seconds and then gotoRefresh posts device, location and
 * app details. When the reply's status is "success", the reply is saved with
 * writeAPIResponseMessage, the host's refresh listener is notified, and updateList runs on the UI
 * thread. The host must be an ActionBarActivity that implements OnFragmentRefreshListener, and
 * updateList also casts it to HomeFragmentActivity.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.adapter.OfferCompletedAdapter;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.dialogs.DialogHelper;
import com.welvivan.ladooo.helper.OnFragmentRefreshListener;
import com.welvivan.ladooo.helper.OnOfferItemInteractionListener;
import com.welvivan.ladooo.model.FacebookShareInfoModel;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.EventHelper;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.ShareHelper;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.views.CustomLinearLayoutManager;
import com.welvivan.ladooo.views.RecyclerItemClickListener;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.Genie;
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.base.location.DeviceLocation;
import com.mitazo.base.location.LocationInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use the {@link OffersCompletedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OffersCompletedFragment extends FacebookShareFragment implements View.OnClickListener{
	
	Activity mActivity;
	
	/**
	 * The same host activity as mActivity, typed so it can be handed to ServiceUtils.claimOffers.
	 */
	ActionBarActivity actionBarActivity;

	/**
	 * Set in onAttach and cleared in onDetach, so a refresh reply that arrives after detach skips
	 * the notification.
	 */
	protected OnFragmentRefreshListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.mActivity = activity;
		// This cast sits outside the try, so a host that is not an ActionBarActivity fails with
		// the plain ClassCastException rather than the reworded one below.
		this.actionBarActivity = ((ActionBarActivity)activity);
		try {
			mActivity = activity;
			this.listener = (OnFragmentRefreshListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message that names the interface the host must implement.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentRefreshListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * The parameters are not used.
	 *
	 * @return A new instance of fragment OffersCompletedFragment.
	 */
	public static OffersCompletedFragment newInstance(String param1,
			String param2) {
		// The Bundle is empty, so getArguments is non-null but nothing is read from it.
		OffersCompletedFragment fragment = new OffersCompletedFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			
		}
		
		// Launcher icon while loading and on failure, memory and disk caching, exact scaling,
		// RGB_565 bitmaps and a 300 ms fade-in.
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
	
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 DisplayImageOptions options;
	
	private RecyclerView listView;
	
	CustomLinearLayoutManager layoutParams;
	
	SwipeRefreshLayout swipeRefreshLayout;
	
	private TextView emptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(
				R.layout.fragment_offers_pending_list, container, false);
		
		emptyView = (TextView) view.findViewById(R.id.emptyTitle);
		// The empty-list text comes from Genie under completed_screen/empty_screen and falls back
		// to the bundled support_app_completed_empty string.
		emptyView.setText(Genie.getInstance().getStringValue("completed_screen", "empty_screen", mActivity.getString(R.string.support_app_completed_empty)));
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		
		listView = (RecyclerView) view.findViewById(R.id.listOfferItems);
		
		// Kept in a field because the scroll listener below asks it for the first fully visible
		// row.
		layoutParams = new CustomLinearLayoutManager(mActivity);
		listView.setLayoutManager(layoutParams);
		listView.smoothScrollToPosition(0);
		
		
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // pull-to-refresh only while the list is scrolled to the top
                swipeRefreshLayout.setEnabled(layoutParams.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
		
		// Taps go through offerItemInteractionListener, which reads the adapter. Before updateList
		// has set one, the lookup throws inside that listener's try and is only logged.
		listView.addOnItemTouchListener(
				new RecyclerItemClickListener(mActivity, new RecyclerItemClickListener.OnItemClickListener() {
		    @Override
		    public void onItemClick(View view, int position) {
		        
		        Log.v("Clicked", "@##"+String.valueOf(position));
		        offerItemInteractionListener.onOfferInteraction(position);

		    }
		}));
		
		initialize();
		
		return view;
	}
	
	private void initialize() {
		try {
			
			HashMap<String, String> params = new HashMap<String, String>();
			StatsWrapper.logScreen(mActivity, "OfferWall", params);
			
			// The spinner is switched off after the two-second delay and before the request is
			// sent. A failed request switches it off again, and a reply without "success" leaves
			// it as it is.
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				public void onRefresh() {
					// Refresh items
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
	            			gotoRefresh();
						    ServiceUtils.getInstance().updateRefreshParams(mActivity);
						}
					}, 2000);
					
				}
			});
			
			// Four colours cycle in the refresh spinner, two app colours and two framework holo
			// colours.
			swipeRefreshLayout.setColorScheme(R.color.ladooo_color, R.color.ladooo_selected_color, 
					android.R.color.holo_orange_light, android.R.color.holo_red_light);
			
		} catch (Exception e) {
			StatsWrapper.logException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The same millisecond string is sent as the timestamp and used to derive the secret key, so
	 * the two always match for one request.
	 */
	final void gotoRefresh() {
		String currentTime = String.valueOf(System.currentTimeMillis());
		
		// Latitude, longitude, address, city, state and country code are all read from this one
		// location lookup.
		DeviceLocation loc = new LocationInfo(mActivity).getLocation();
		
		getEncryptedAdService().refreshPost(DeviceUtils.getIdentifier(mActivity), 
				PulsaFreeUtils.getSecretKey(mActivity, currentTime), 
				currentTime, loc.getLatitude(), loc.getLongitude(), loc.getAddressLine1(), loc.getCity(), 
				loc.getState(), loc.getCountryCode(), PulsaFreeUtils.getLocale(mActivity), "", DeviceInfo.getAndroidId(mActivity), 
				DeviceInfo.getNetworkCarrier(mActivity), DataUtils.getAppInfo(mActivity), new CancelableCallback<>(new Callback<APIResponseMessage>() {
			
			@Override
			public void success(final APIResponseMessage message, Response response) {
				// Retrofit callbacks are moved onto the UI thread before any view or list is
				// touched.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The comparison ignores case. Any other status leaves the saved response,
						// the listener and the list unchanged.
						if(message.status.equalsIgnoreCase("success")) {
							// write to file
							PulsaFreeUtils.writeAPIResponseMessage(message);
							
							if(listener != null) {
								listener.onRefreshListener();
							}
							
							// event refresh
							EventHelper.updateEventList(mActivity, (Double)message.userMessage.getParamsValue("eventVersion", null));
							
							updateList(message.userMessage);
						}
					}
				});
			}
			
			@Override
			public void failure(final RetrofitError err) {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						swipeRefreshLayout.setRefreshing(false);
						
						String errorMessage = err.getLocalizedMessage();
						// For a message "A: B: C" the split gives three parts and the dialog shows
						// " B". Without a colon the whole message is shown, and a null message is
						// passed on as null.
						String[] errorParts = errorMessage == null ? new String[0] : errorMessage.split(":");
						DialogFactory.getInstance()
						.showErrorDialog(mActivity, 
								errorParts.length > 1 ? errorParts[1] : errorMessage);
					}
				});
			}
		}));
	}
	
	
	final void updateList(UserMessage usrMessage) {
		try {
			((HomeFragmentActivity)mActivity).updateActionBar(mActivity, ((HomeFragmentActivity)mActivity).getToolbar(),
					true, usrMessage);

			// Completed apps are taken from the app map's values, then ordered by
			// CollectionUtils.arrange using availableOfferPredicate.
			List<AppMessage> completedAds = CollectionUtils.arrange(
					mActivity,
					CollectionUtils.getCompletedApps(usrMessage.appMap
							.values()),
					CollectionUtils.availableOfferPredicate);
	
			// A new adapter is built on every call instead of updating the old one's data.
			adapter = new OfferCompletedAdapter(mActivity, completedAds);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			swipeRefreshLayout.setRefreshing(false);
			
			// Exactly one of the list and the empty text is visible after each update.
			if(completedAds.isEmpty()) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			StatsWrapper.logException(e);
			e.printStackTrace();
		}
	}
	
	OfferCompletedAdapter adapter;
	
	OnOfferItemInteractionListener offerItemInteractionListener = new OnOfferItemInteractionListener() {
		
		@Override
		public void onOfferInteraction(int position) {
			try {
				// The position comes from the click listener and is looked up in the current
				// adapter.
				AppMessage item = adapter.getItem(position);

				// Null or disabled items are ignored, with no event logged.
				if(item != null && item.enabled) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("appId", item.id);
					StatsWrapper.logEvent(mActivity, "offerwall.click", params);
					
					// Any non-null "key" parameter turns the pager off, whatever branch follows.
					if(item.params.get("key") != null) {
						OfferItemsPagerActivity.enablePager = false;
					}

					// The branches are tried in order and the first match wins. profile, refer and
					// internal must match exactly, while the later types ignore case.
					if (item.adType != null && item.adType.equals("profile")) {
						NavigationController.openAppScreen(mActivity, "ladooo://profile");
					}
					else if (item.adType != null && item.adType.equals("refer")) {
						NavigationController.openAppScreen(mActivity, "ladooo://share");
					}
					else if (item.adType != null && item.adType.equals("internal")) {
						NavigationController.openAppScreen(mActivity, item.getUrl());
					}
					else if (item.adType != null && item.adType.equalsIgnoreCase("facebook.share")) {
						// Description and caption both take the completion text, and the
						// completion action becomes the shared link.
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("name", item.getName());
						data.put("description", item.getDescOnComplete());
						data.put("caption", item.getDescOnComplete());
						data.put("link", item.getActionOnComplete());
						data.put("picture", item.getImageOnComplete());
						data.put("appId", item.getId());
						data.put("shareOnly", false);
						shareViaFacebook(data);
					}
					else if (item.adType != null && item.adType.equalsIgnoreCase("twitter.share")) {
						ShareHelper.getInstance().shareViaTwitter(mActivity, item.getDescOnComplete());
					}
					else if (item.adType != null && item.adType.equalsIgnoreCase("app_refer")) {
						DialogHelper.getInstance().showReferOfferDialog(mActivity, true, item);
					}
					else if(item.adType != null && 
					(item.adType.equalsIgnoreCase("cps") || item.adType.equalsIgnoreCase("nonincent")) &&
							item.getValue("pager", "true").equals("false") && 
							(!item.isCompleted() || (item.child != null && !item.hasChildCompleted()))) {
						OfferItemsPagerActivity.enablePager = false;
						
						PulsaFreeLoader.showSpinnerDialog(mActivity, true);
						ServiceUtils.claimOffers(actionBarActivity, item);
					}
					else {
						// This is reached for a null adType and for every type not matched above.
						// It opens the pager at this list position and passes the app id.
						Intent itemsPagerIntent = new Intent(mActivity, OfferItemsPagerActivity.class);
						itemsPagerIntent.putExtra("item_position", position);
						itemsPagerIntent.putExtra("appId", item.id);
						startActivity(itemsPagerIntent);
					}
				}
			} catch (Exception e) {
				StatsWrapper.logException(e);
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * String.valueOf turns a missing entry into the text "null" rather than throwing.
	 */
	public void shareViaFacebook(Map<String, Object> data) {
		FacebookShareInfoModel facebookShareInfo = new FacebookShareInfoModel();
		facebookShareInfo.setName(String.valueOf(data.get("name")));
		facebookShareInfo.setCaption(String.valueOf(data.get("caption")));
		facebookShareInfo.setDescription(String.valueOf(data.get("description")));
		facebookShareInfo.setLink(String.valueOf(data.get("link")));
		facebookShareInfo.setPicture(String.valueOf(data.get("picture")));
		// The picture URL is used for both the picture and the image fields.
		facebookShareInfo.setImage(String.valueOf(data.get("picture")));
		// The offer path always puts an appId, so it takes the first call. The second serves maps
		// built without one.
		if(data.containsKey("appId")) {
			shareOnFacebook((String) data.get("appId"), facebookShareInfo, (Boolean)data.get("shareOnly"));
		}
		else {
			shareOnFacebook(facebookShareInfo, (Boolean)data.get("shareOnly"));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After half a second the list is rebuilt from whatever response was last saved, including
		// one written by gotoRefresh. If nothing is saved, the list is left as it was.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					APIResponseMessage resp = PulsaFreeUtils.loadAPIResponseMessage();
					if(resp != null) {
						updateList(resp.userMessage);
					}
				} catch (Exception e) {
					StatsWrapper.logException(e);
					e.printStackTrace();
				}
			}
		}, 500);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
}
