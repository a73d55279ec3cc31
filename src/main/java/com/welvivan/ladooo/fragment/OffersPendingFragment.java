/*
 * Shows the user's pending offers in a RecyclerView and sends a tap on an offer to the screen or
 * action its adType selects. The list is built from the API response cached through
 * PulsaFreeUtils. onResume reloads that cache after a short delay. A swipe-to-refresh posts a
 * refresh request, and a successful result is written back to the cache, reported to the host
 * activity and shown again through updateList. The host activity must implement
 * OnFragmentRefreshListener, and mActivity, set in onAttach, is used by the click, refresh and
 * resume code, so the views from onCreateView must exist before any of those run.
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
import com.welvivan.ladooo.adapter.OfferPendingAdapter;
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
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.base.location.DeviceLocation;
import com.mitazo.base.location.LocationInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OffersPendingFragment extends FacebookShareFragment implements View.OnClickListener {

    protected ImageLoader imageLoader = ImageLoader.getInstance();


    DisplayImageOptions options;
    /**
     * Filled in initialize from the cached response, but only when both the response and its
     * userMessage are non-null.
     */
    private UserMessage userMessage;
    /**
     * Holds the latest response; a successful refresh replaces it before the list is rebuilt from
     * it.
     */
    APIResponseMessage apiResponseMessage;

    /**
     * Is the host activity, cast in onAttach and cleared in onDetach; the refresh success path
     * checks it for null because a response can arrive after the fragment has detached.
     */
    protected OnFragmentRefreshListener listener;

    private RecyclerView listView;
    private TextView emptyView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Is replaced on every updateList call; the click handler reads items from it, so a tap before
     * the first updateList throws inside onOfferInteraction, where the exception is logged and the
     * tap ignored.
     */
    OfferPendingAdapter adapter;
    ActionBarActivity actionBarActivity;

    /**
     * Holds the RecyclerView's layout manager; the scroll listener asks it for the first
     * completely visible position.
     */
    CustomLinearLayoutManager layoutParams;
    Activity mActivity;

    /**
     * Handles a tap on an offer: null or disabled items do nothing, and an enabled item logs an
     * "offerwall.click" event with its appId, then runs the first adType branch that matches,
     * falling back to the pager screen.
     */
    OnOfferItemInteractionListener offerItemInteractionListener = new OnOfferItemInteractionListener() {
        @Override
        public void onOfferInteraction(int position) {

            try{
                final AppMessage item = adapter.getItem(position);

                if(item != null && item.enabled){

                    Map<String,String> eventMap = new HashMap<>();
                    eventMap.put("appId",item.id);
                    StatsWrapper.logEvent(mActivity,"offerwall.click",eventMap);

                    // Any non-null "key" param clears the static
                    // OfferItemsPagerActivity.enablePager before the adType dispatch, whichever
                    // branch then runs.
                    if(item.params.get("key") != null){
                        OfferItemsPagerActivity.enablePager = false;
                    }

                    // The first three adType checks use case-sensitive equals and the later ones
                    // equalsIgnoreCase, so "Profile" matches no branch and opens the pager screen,
                    // while "Twitter.Share" still matches the Twitter branch.
                    if(item.adType != null && item.adType.equals("profile")){
                        NavigationController.openAppScreen(mActivity,"ladooo://profile");
                    }
                    else   if(item.adType != null && item.adType.equals("refer")){
                        NavigationController.openAppScreen(mActivity,"ladooo://share");
                    }
                    else if(item.adType != null && item.adType.equals("internal")){
                        NavigationController.openAppScreen(mActivity,item.getUrl());
                    }

                    else  if(item.adType != null && item.adType.equalsIgnoreCase("facebook.share")){
                        // Caption and description both take the completion description; appId is
                        // present, so shareViaFacebook picks the appId overload, and shareOnly is
                        // false.
                        Map<String,Object> params = new HashMap<>();
                        params.put("name",item.getName());
                        params.put("description",item.getDescOnComplete());
                        params.put("caption",item.getDescOnComplete());
                        params.put("link",item.getActionOnComplete());
                        params.put("picture",item.getImageOnComplete());
                        params.put("appId",item.getId());
                        params.put("shareOnly",false);
                        shareViaFacebook(params);
                    }
                    else  if(item.adType != null && item.adType.equalsIgnoreCase("twitter.share")){
                        ShareHelper.getInstance().shareViaTwitter(mActivity, item.getDescOnComplete());
                    }
                    else if(item.adType != null && item.adType.equalsIgnoreCase("app_refer")){
                        DialogHelper.getInstance().showReferOfferDialog(mActivity,true,item);
                    }
                    else if(item.adType != null && (item.adType.equalsIgnoreCase("cps") || item.adType.equalsIgnoreCase("nonincent")) && !item.isCompleted()  && !item.hasChildCompleted()  && item.getValue("pager","true").equals("false")){
                        OfferItemsPagerActivity.enablePager = false;
                        // Shows the spinner before the claim call so the user sees progress while
                        // it runs.
                        PulsaFreeLoader.showSpinnerDialog(mActivity,true);
                        ServiceUtils.claimOffers(actionBarActivity, item);
                    }
                    else{
                        // Passes both the adapter position and the appId to the pager activity.
                        Intent intent = new Intent(mActivity, OfferItemsPagerActivity.class);
                        intent.putExtra("item_position",position);
                        intent.putExtra("appId",item.id);
                        startActivity(intent);
                    }
                }
            }
            catch (Exception e){
                // Any exception from a single tap is logged and printed, so a bad item does not
                // crash the list.
                StatsWrapper.logException(e);
                e.printStackTrace();
            }


        }
    };

    /**
     * The ActionBarActivity cast runs outside the try, so only a failed OnFragmentRefreshListener
     * cast is rethrown with the explanatory message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        actionBarActivity = (ActionBarActivity) activity;
        try {
            this.mActivity = activity;
            listener = (OnFragmentRefreshListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentRefreshListener");
        }

    }


    /**
     * Clears the listener so late refresh results do not call into a detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    public static OffersPendingFragment newInstance(String param1, String param2) {
        OffersPendingFragment fragment = new OffersPendingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OffersPendingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }


        // Shows the launcher icon while loading and on failure, caches in memory and on disk,
        // scales to the exact target size, and decodes as RGB_565 (2 bytes per pixel instead of
        // 4), with a 300 ms fade-in.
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

    /**
     * Finds the views, installs the layout manager and the scroll and touch listeners, then calls
     * initialize; any exception is logged and the inflated view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_offers_pending_list, container, false);

        try{
            emptyView = (TextView) view.findViewById(R.id.emptyTitle);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            listView = (RecyclerView)view.findViewById(R.id.listOfferItems);

            layoutParams = new CustomLinearLayoutManager(mActivity);
            listView.setLayoutManager(layoutParams); // set LayoutManager to RecyclerView

            listView.smoothScrollToPosition(0);
            listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Pull-to-refresh only while the list is scrolled to the top
                    swipeRefreshLayout.setEnabled(layoutParams.findFirstCompletelyVisibleItemPosition() == 0);
                }
            });


            // Item taps arrive here with the adapter position and go through the same handler as
            // every other offer interaction.
            listView.addOnItemTouchListener(
                    new RecyclerItemClickListener(mActivity, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override public void onItemClick(View childView, int position) {

                            Log.v("Clicked","@##"+String.valueOf(position));
                          offerItemInteractionListener.onOfferInteraction(position);

                        }
                    })
            );

            // Must run after the lookups above, because it attaches the refresh listener to
            // swipeRefreshLayout.
            initialize();
        }
        catch (Exception e){
            StatsWrapper.logException(e);
            e.printStackTrace();
        }

        return view;
    }




    /**
     * Logs the "Pending" screen view, loads the cached response and wires the pull-to-refresh
     * gesture and its colours.
     */
    private void initialize() {

        try{
            HashMap<String,String> appsData = new HashMap<>();
            StatsWrapper.logScreen(mActivity,"Pending",appsData);
            apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
            if(apiResponseMessage != null && apiResponseMessage.userMessage != null){ userMessage =  apiResponseMessage.userMessage;}

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The Handler is created on the main thread inside onRefresh, so after one
                    // second the runnable stops the indicator, starts the network refresh and
                    // updates the refresh parameters there.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            gotoRefresh();
                            ServiceUtils.getInstance().updateRefreshParams(mActivity);
                        }
                    }, 1000);
                }
            });

            // Sets the four colours the refresh indicator cycles through.
            swipeRefreshLayout.setColorScheme(R.color.ladooo_color, R.color.ladooo_selected_color,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

        }
        catch (Exception e){
            StatsWrapper.logException(e);
            e.printStackTrace();
        }


    }


    /**
     * Sends one refresh request with the device id, location, locale and app info, and handles its
     * result on the UI thread.
     */
    final void gotoRefresh(){


        // The same millisecond timestamp feeds both getSecretKey and the timestamp argument, so
        // the key and the value sent with it always come from one reading.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        DeviceLocation deviceLocation = new LocationInfo(mActivity).getLocation();
        getEncryptedAdService().refreshPost(
                DeviceUtils.getIdentifier(mActivity),
                PulsaFreeUtils.getSecretKey(mActivity,timestamp),
                timestamp,
                deviceLocation.getLatitude(),
                deviceLocation.getLongitude(),
                deviceLocation.getAddressLine1(),
                deviceLocation.getCity(),
                deviceLocation.getState(),
                deviceLocation.getCountryCode(),
                PulsaFreeUtils.getLocale(mActivity),
                "",
                DeviceInfo.getAndroidId(mActivity),
                DeviceInfo.getNetworkCarrier(mActivity),
                DataUtils.getAppInfo(mActivity),
                new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
                    @Override
                    public void success(final APIResponseMessage apiResponseMessage, Response response) {

                        // Posts to the UI thread because the handling below rebuilds the adapter
                        // and changes view visibility.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only a status of "success" (any case) updates anything; any
                                // other status is dropped with no dialog and no list change.
                                if(apiResponseMessage.status.equalsIgnoreCase("success")){
                                    // Writes the cache first, so a later onResume, which reads the
                                    // cache, shows this same response.
                                    PulsaFreeUtils.writeAPIResponseMessage(apiResponseMessage);
                                    if (null != listener) {
                                        listener.onRefreshListener();
                                    }

                                    OffersPendingFragment.this.apiResponseMessage = apiResponseMessage;
                                    // eventVersion is read with a null default and cast to Double,
                                    // so the event list update receives null when the key is
                                    // absent.
                                    EventHelper.updateEventList(mActivity, (Double) OffersPendingFragment.this.apiResponseMessage.userMessage.getParamsValue("eventVersion",null));
                                    OffersPendingFragment.this.updateList(OffersPendingFragment.this.apiResponseMessage.userMessage);

                                }

                            }
                        });

                    }

                    @Override
                    public void failure(final RetrofitError e) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Stops the indicator and shows an error dialog with text derived
                                // from the Retrofit error.
                                swipeRefreshLayout.setRefreshing(false);
                                DialogFactory.getInstance().showErrorDialog(mActivity, PulsaFreeUtils.getErrorText(mActivity, e));
                            }
                        });

                    }
                })
        );

    }


    /**
     * Keeps only the pending apps from the user's app map, orders them with the available-offer
     * predicate, binds a fresh adapter and switches between the list and the empty view.
     */
    final void updateList(UserMessage userMessage) {

       try{
           List<AppMessage> pendingApps = CollectionUtils.arrange(mActivity,CollectionUtils.getPendingApps(userMessage.appMap.values()), CollectionUtils.availableOfferPredicate);
           adapter = new OfferPendingAdapter(mActivity,pendingApps);
           listView.setAdapter(adapter);
           adapter.notifyDataSetChanged();
           swipeRefreshLayout.setRefreshing(false);

           // Zero pending apps hides the RecyclerView and shows emptyTitle; one or more does the
           // reverse.
           if (pendingApps.isEmpty()) {
               listView.setVisibility(View.GONE);
               emptyView.setVisibility(View.VISIBLE);
           } else {
               listView.setVisibility(View.VISIBLE);
               emptyView.setVisibility(View.GONE);
           }
       }
       catch (Exception e){
           StatsWrapper.logException(e);
           e.printStackTrace();
       }

    }


    /**
     * Builds the share model from a property map; a missing key becomes the text "null" through
     * String.valueOf, and "picture" fills both picture and image.
     */
    public void shareViaFacebook(Map props) {
        FacebookShareInfoModel model = new FacebookShareInfoModel();
        model.setName(String.valueOf(props.get("name")));
        model.setCaption(String.valueOf(props.get("caption")));
        model.setDescription(String.valueOf(props.get("description")));
        model.setLink(String.valueOf(props.get("link")));
        model.setPicture(String.valueOf(props.get("picture")));
        model.setImage(String.valueOf(props.get("picture")));
        // The presence of "appId", not its value, picks which shareOnFacebook overload runs;
        // shareOnly is passed as a Boolean object.
        if(props.containsKey("appId")){
            shareOnFacebook((String)props.get("appId"),model, (Boolean) props.get("shareOnly"));
        }
        else{
            shareOnFacebook(model, (Boolean) props.get("shareOnly"));
        }

    }



    /**
     * Rebuilds the list from the cache on each resume, which also picks up a response saved by a
     * refresh made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();


        // Waits 200 ms, then updates the host's toolbar and the list; if the host is not a
        // HomeFragmentActivity, the cast exception is caught and logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try{
                    APIResponseMessage apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
                    if(apiResponseMessage != null){
                        ((HomeFragmentActivity)mActivity).updateActionBar(mActivity,((HomeFragmentActivity)mActivity).getToolbar(), true, apiResponseMessage.getUserMessage());
                        updateList(apiResponseMessage.userMessage);
                    }
                }
                catch (Exception e){
                    StatsWrapper.logException(e);
                    e.printStackTrace();
                }


            }
        },200);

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
