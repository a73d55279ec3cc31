/*
 * Shows the offer wall: a RecyclerView of offers with pull-to-refresh, or a panel in its place
 * when no offer is left to show. Data comes from the cached APIResponseMessage that PulsaFreeUtils
 * loads (at view creation and on each resume) or from a network refresh. Both paths end in
 * updateList, which notifies the host, redraws its action bar and calls showOfferWall. That method
 * either sets a new list adapter or shows the panel. The panel is in one of three forms picked by
 * the hidden "type" parameter, and its buttons go through onClick to ad-service requests that
 * share notifyCallback. A tap on a list row goes to offerItemInteractionListener, which acts on
 * the row's adType.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.FeaturedOfferFragmentActivity;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.adapter.OffersFragmentListAdapter;
import com.welvivan.ladooo.adapter.UserInterestListAdapter;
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
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.ShareHelper;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.views.CustomGridView;
import com.welvivan.ladooo.views.CustomLinearLayoutManager;
import com.welvivan.ladooo.views.CustomTypefaceSpan;
import com.welvivan.ladooo.views.RecyclerItemClickListener;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.base.location.DeviceLocation;
import com.mitazo.base.location.LocationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * getAdService, getEncryptedAdService and shareOnFacebook are called without being declared in
 * this class, so they come from FacebookShareFragment or a type above it. The click listener it
 * implements serves only the panel's buttons and note.
 */
public class OffersFragment extends FacebookShareFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the Context for everything, including callbacks that post back
     * through runOnUiThread.
     */
    Activity mActivity;
    /**
     * Replaced by each showOfferWall that finds offers, and read by offerItemInteractionListener.
     * A tap before any adapter is set throws inside that listener's try and is only logged.
     */
    OffersFragmentListAdapter adapter;
    UserInterestListAdapter userInterestAdapter;
    /**
     * Holds the list's layout manager; the scroll listener asks it which row is first fully
     * visible.
     */
    CustomLinearLayoutManager layoutParams;
    private RecyclerView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    protected OnFragmentRefreshListener listener;
    ActionBarActivity actionBarActivity;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Maps each interest label to its checked state. It is taken from the "options" hidden
     * parameter, changed by grid taps and sent by userPrefsBtn.
     */
    Map<String, Boolean> answers;
    /**
     * The most interests that can be checked at once, read in showUserPrefsView.
     */
    int numAnswers;
    private TextView completedOfferNotifyBtn, hiddenOfferBtn, hiddenOfferNote, userPrefsBtn;
    private FrameLayout completedOfferview, hiddenOfferview, userPrefView;
    private View hiddenOfferPanel;
    /**
     * Each showUserPrefsView call that finds options appends that map's entry set here, so the
     * list grows by one per such call.
     */
    private List questions = new ArrayList();

    public OffersFragment() {
    }

    /**
     * The host must be an ActionBarActivity and implement OnFragmentRefreshListener. Only the
     * second cast is wrapped so that it fails with the descriptive message; the first cast fails
     * with a plain ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        this.actionBarActivity = (ActionBarActivity) activity;
        try {
            mActivity = activity;
            this.listener = (OnFragmentRefreshListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentRefreshListener");
        }
    }

    /**
     * Clearing the listener makes updateList skip the host callback after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Builds the image options once for both panel images. While an image loads or after it fails,
     * the launcher icon is shown. Images are cached in memory and on disk, decoded as RGB_565 and
     * scaled exactly, and they fade in over 300 ms.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * Builds the list and its listeners, then calls initialize. Any exception in that setup is
     * logged and the inflated view is still returned. The panel starts hidden, and showOfferWall
     * shows it when no offer remains.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers_list, container, false);

        try {
            this.hiddenOfferPanel = view.findViewById(R.id.hiddenOfferPanel);
            this.hiddenOfferPanel.setVisibility(View.GONE);
            this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            this.listView = (RecyclerView) view.findViewById(R.id.listOfferItems);
            layoutParams = new CustomLinearLayoutManager(mActivity);
            this.listView.setLayoutManager(layoutParams);
            this.listView.smoothScrollToPosition(0);
            this.listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                    super.onScrolled(recyclerview, dx, dy);
                    // Pull-to-refresh is allowed only while row 0 is fully visible. When no row is
                    // fully visible the position is -1, so refresh stays off. A pull in mid-list
                    // therefore scrolls instead of refreshing.
                    int currentFirstVisible = layoutParams.findFirstCompletelyVisibleItemPosition();
                    swipeRefreshLayout.setEnabled(currentFirstVisible == 0);
                }
            });
            listView.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The listener gets position - 1 and uses it as the adapter index. A tap on
                    // row 3 reads item 2, and a tap on row 0 passes -1.
                    Log.v("Clicked", "@##" + String.valueOf(position - 1));
                    offerItemInteractionListener.onOfferInteraction(position - 1);
                }
            }));
            initialize();
        } catch (Exception e) {
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Logs the screen view, then reads the cached response. If there is no cache or no user
     * message, nothing else is set up, not even the refresh listener. Otherwise a featured offer
     * opens its own screen first, and then the list is either drawn from cache or refreshed from
     * the network.
     */
    private void initialize() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            StatsWrapper.logScreen(mActivity, "OfferWall", params);
            APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
            if (responseMessage == null || responseMessage.getUserMessage() == null) {
            } else {
                if (responseMessage != null && responseMessage.getFeaturedOffer() != null) {
                    // The screen is started through the host activity with request code 20 and
                    // slides in from the bottom. The same params map, now holding the offer id and
                    // user id, goes with the featured-offer event.
                    Intent intent = new Intent(mActivity, FeaturedOfferFragmentActivity.class);
                    intent.putExtra("appId", responseMessage.getFeaturedOffer().getAppId());
                    mActivity.startActivityForResult(intent, 20);
                    mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay);
                    params.put("id", responseMessage.getFeaturedOffer().getAppId());
                    params.put("userId", PulsaFreeUtils.getUserId());
                    StatsWrapper.logEvent(mActivity, "featuredOffer.splash", params);
                }
                // The list is drawn from cache only when the host's intent holds "refresh" set to
                // false. If the extra is missing, the default of true leads to a network refresh
                // with sendEvent true.
                if (!mActivity.getIntent().getBooleanExtra("refresh", Boolean.TRUE)) {
                    this.updateList(responseMessage.getUserMessage());
                } else {
                    // Posting the runnable defers showing the spinner and starting the refresh to
                    // the view's message queue, after the current UI work.
                    swipeRefreshLayout.post(new Runnable() {
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                            gotoRefresh(true);
                        }
                    });
                }
                // The spinner cycles through these four colours.
                swipeRefreshLayout.setColorScheme(R.color.ladooo_color, R.color.ladooo_selected_color, android.R.color.holo_orange_light, android.R.color.holo_red_light);
                // A manual pull refreshes with sendEvent false, unlike the automatic refresh
                // above.
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        swipeRefreshLayout.post(new Runnable() {
                            public void run() {
                                gotoRefresh(false);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Looks up the three panel frames on each call and shows one of them by the hidden "type"
     * value: "notify", "hidden" or "category". If the lookup yields null, the equals call throws
     * and the catch only logs it. An unmatched type changes no frame, but the outer panel is still
     * made visible. Only the visible branch stops the refresh spinner.
     */
    final void showHeaderView(UserMessage userMessage) {
        try {
            this.completedOfferview = (FrameLayout) this.hiddenOfferPanel.findViewById(R.id.offerCompleteView);
            this.hiddenOfferview = (FrameLayout) this.hiddenOfferPanel.findViewById(R.id.hiddenOfferView);
            this.userPrefView = (FrameLayout) this.hiddenOfferPanel.findViewById(R.id.userPrefsView);
            if (userMessage.hasHiddenSection()) {
                if (userMessage.getHiddenParamsValue("type", null).equals("notify")) {
                    this.showCompletedOfferView(userMessage);
                } else if (userMessage.getHiddenParamsValue("type", null).equals("hidden")) {
                    this.showHiddenOfferView(userMessage);
                } else if (userMessage.getHiddenParamsValue("type", null).equals("category")) {
                    this.showUserPrefsView(userMessage);
                }
                this.hiddenOfferPanel.findViewById(R.id.hiddenOfferViewPanel).setVisibility(View.VISIBLE);
                this.swipeRefreshLayout.setRefreshing(false);
            } else {
                this.hiddenOfferPanel.findViewById(R.id.hiddenOfferViewPanel).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Picks the selected apps from the user message's app map, then arranges them with the
     * available-offer predicate. The result decides between the list and the panel.
     */
    private void showOfferWall(UserMessage userMessage) {
        List<AppMessage> appMessages;
        appMessages = CollectionUtils.getSelectedApps(mActivity, userMessage.appMap.values());
        appMessages = CollectionUtils.arrange(mActivity, appMessages, CollectionUtils.availableOfferPredicate);
        // With no offers, the adapter is not replaced, so any list already set stays attached
        // under the panel; offers again hide the panel.
        if (appMessages.isEmpty()) {
            this.hiddenOfferPanel.setVisibility(View.VISIBLE);
            showHeaderView(userMessage);
        } else {
            this.hiddenOfferPanel.setVisibility(View.GONE);
            adapter = new OffersFragmentListAdapter(mActivity, userMessage, appMessages);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Shows the completed-offer frame and hides the other two. Each text parameter is optional: a
     * null title, description or button text hides its view, and a null descTxt hides the whole
     * tip view. The image URL comes from the regular params, not the hidden ones, with a drawable
     * URI as fallback.
     */
    private void showCompletedOfferView(UserMessage userMessage) {
        try {
            this.completedOfferview.setVisibility(View.VISIBLE);
            this.hiddenOfferview.setVisibility(View.GONE);
            this.userPrefView.setVisibility(View.GONE);
            this.completedOfferview.setEnabled(false);
            String headerNotify = (String) userMessage.getHiddenParamsValue("titleTxt", null);
            String headerDesc = (String) userMessage.getHiddenParamsValue("titleDescTxt", null);
            String notifyBtn = (String) userMessage.getHiddenParamsValue("btnTxt", null);
            String descTxt = (String) userMessage.getHiddenParamsValue("descTxt", null);
            TextView titleView = (TextView) this.hiddenOfferPanel.findViewById(R.id.offerCompleteTitleText);
            if (headerNotify != null) {
                titleView.setText(headerNotify);
            } else {
                titleView.setVisibility(View.GONE);
            }
            TextView descView = (TextView) this.hiddenOfferPanel.findViewById(R.id.offerCompleteNotifyDesc);
            if (headerDesc != null) {
                descView.setText(headerDesc);
            } else {
                descView.setVisibility(View.GONE);
            }
            ImageView offerImage = (ImageView) this.hiddenOfferPanel.findViewById(R.id.offerCompleteImg);
            imageLoader.displayImage((String) userMessage.getParamsValue("imageUrl", "drawable://2130837836"), offerImage, this.options, new SimpleImageLoadingListener());
            this.completedOfferNotifyBtn = (TextView) this.hiddenOfferPanel.findViewById(R.id.offerCompleteNotifyBtn);
            this.completedOfferNotifyBtn.setOnClickListener(this);
            if (notifyBtn != null) {
                // "first~second" shows as two lines, the second one smaller
                String[] splitted = notifyBtn.split("~");
                if (splitted.length > 1) {
                    // Example: "Earn~Free" gives lengths 4 and 4 and the text "Earn\nFree". The
                    // typeface span covers 0–4, and the 0.8 size span covers 4–9, which includes
                    // the newline. Only the first two parts are used, so "a~b~c" drops "c". The
                    // font is loaded from assets on every call.
                    int length_pulsa = splitted[0].length();
                    int length_free = splitted[1].length();
                    Spannable span = new SpannableString(splitted[0] + "\n" + splitted[1]);
                    Typeface typeface = Typeface
                            .createFromAsset(mActivity.getAssets(),
                                    "fonts/GothamBook.otf");
                    span.setSpan(new CustomTypefaceSpan("", typeface), 0,
                            length_pulsa, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(new RelativeSizeSpan(0.8f), length_pulsa,
                            length_pulsa + length_free + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    this.completedOfferNotifyBtn.setText(span);
                } else {
                    this.completedOfferNotifyBtn.setText(notifyBtn);
                }
            } else {
                this.completedOfferNotifyBtn.setVisibility(View.GONE);
            }
            View tipView = this.hiddenOfferPanel.findViewById(R.id.tipView);
            TextView notetxt = (TextView) this.hiddenOfferPanel.findViewById(R.id.offerCompleteNoteTxt);
            if (descTxt != null) {
                notetxt.setText(descTxt);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the hidden-offers frame. Unlike the completed view, a missing text parameter falls
     * back to a string resource instead of hiding the view. Both the button and the note are click
     * targets. In onClick the button sends unhide "1" and the note sends "0".
     */
    private void showHiddenOfferView(UserMessage userMessage) {
        this.completedOfferview.setVisibility(View.GONE);
        this.userPrefView.setVisibility(View.GONE);
        this.hiddenOfferview.setVisibility(View.VISIBLE);
        this.hiddenOfferview.setEnabled(false);
        ((TextView) this.hiddenOfferPanel.findViewById(R.id.offerHiddenTitleText)).setText((String) userMessage.getHiddenParamsValue("titleTxt", mActivity.getString(R.string.offerHiddenTitleText)));
        ImageView offerImage = (ImageView) this.hiddenOfferPanel.findViewById(R.id.offerHiddenImg);
        imageLoader.displayImage((String) userMessage.getParamsValue("imageUrl", "drawable://2130837837"), offerImage, this.options, new SimpleImageLoadingListener());
        ((TextView) this.hiddenOfferPanel.findViewById(R.id.offerHiddenDesc)).setText((String) userMessage.getHiddenParamsValue("titleDescTxt", mActivity.getString(R.string.offerHiddenDesc)));
        this.hiddenOfferBtn = (TextView) this.hiddenOfferPanel.findViewById(R.id.offerHiddenBtn);
        this.hiddenOfferBtn.setOnClickListener(this);
        this.hiddenOfferBtn.setText((String) userMessage.getHiddenParamsValue("btnTxt", mActivity.getString(R.string.offerHiddenBtn)));
        this.hiddenOfferNote = (TextView) this.hiddenOfferPanel.findViewById(R.id.offerHiddenNote);
        this.hiddenOfferNote.setOnClickListener(this);
        this.hiddenOfferNote.setText((String) userMessage.getHiddenParamsValue("descTxt", mActivity.getString(R.string.offerHiddenNote)));
    }

    /**
     * Counts the interests checked in this grid. It is reset to 0 each time showUserPrefsView
     * runs.
     */
    int counter = 0;
    /**
     * Shows the interest-category frame. The "numAnswers" value is cast to Double, so it must
     * arrive as a Double. For example, 3.0 becomes a limit of 3, and the default 1d becomes 1. The
     * "options" map is cast unchecked. Without options, the grid is hidden but the send button
     * remains.
     */
    private void showUserPrefsView(UserMessage userMessage) {
        this.completedOfferview.setVisibility(View.GONE);
        this.hiddenOfferview.setVisibility(View.GONE);
        this.userPrefView.setVisibility(View.VISIBLE);
        this.userPrefView.setEnabled(false);
        ((TextView) this.hiddenOfferPanel.findViewById(R.id.offerUserPrefTitle)).setText((String) userMessage.getHiddenParamsValue("titleTxt", mActivity.getString(R.string.offerUserPrefTitle)));
        ((TextView) this.hiddenOfferPanel.findViewById(R.id.offerUserPrefDesc)).setText((String) userMessage.getHiddenParamsValue("titleDescTxt", mActivity.getString(R.string.offerUserPrefDesc)));
        numAnswers = ((Double) userMessage.getHiddenParamsValue("numAnswers", 1d)).intValue();
        CustomGridView gridView = (CustomGridView) this.hiddenOfferPanel.findViewById(R.id.offerUserPrefList);
        this.userPrefsBtn = (TextView) this.hiddenOfferPanel.findViewById(R.id.offerUserPrefBtn);
        this.userPrefsBtn.setOnClickListener(this);
        this.userPrefsBtn.setText((String) userMessage.getHiddenParamsValue("btnTxt", mActivity.getString(R.string.offerUserPrefBtn)));
        counter = 0;
        answers = (Map<String, Boolean>) userMessage.getHiddenParamsValue("options", null);
        if (answers != null) {
            userInterestAdapter = new UserInterestListAdapter(mActivity, answers);
            questions.add(answers.entrySet());
            gridView.setAdapter(userInterestAdapter);
            gridView.setOnItemClickListener(gridViewItemClickListener);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * The box is toggled first and then checked against the limit. Example with numAnswers 2 and
     * counter 2: tapping an unchecked box makes it checked, counter >= 2 reverts it, and nothing
     * is recorded. Tapping a checked box unchecks it, the counter drops to 1 and false is stored.
     * The label colour follows the state: white when checked, black when not.
     */
    AdapterView.OnItemClickListener gridViewItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                CheckBox itemCheckBox = (CheckBox) view.findViewById(R.id.singleitemChckBx);
                itemCheckBox.toggle();
                // no more than numAnswers interests can be checked
                if (itemCheckBox.isChecked() && counter >= numAnswers) {
                    itemCheckBox.setChecked(false);
                } else if (itemCheckBox.isChecked()) {
                    counter += 1;
                    itemCheckBox.setChecked(true);
                    itemCheckBox.setTextColor(getResources().getColor(android.R.color.white));
                    answers.put(userInterestAdapter.getItemString(position), true);
                } else {
                    counter -= 1;
                    itemCheckBox.setChecked(false);
                    itemCheckBox.setTextColor(getResources().getColor(android.R.color.black));
                    answers.put(userInterestAdapter.getItemString(position), false);
                }
            } catch (Exception e) {
                StatsWrapper.logException(e);
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends a refresh request. One millisecond timestamp is both sent and used to derive the
     * secret key, so the two always match. The device location supplies latitude, longitude,
     * address line, city, state and country code, and the device id, locale, Android id, carrier
     * and app info are sent along.
     */
    final void gotoRefresh(final boolean sendEvent) {
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final LocationInfo locInfo = new LocationInfo(mActivity);
        DeviceLocation loc = locInfo.getLocation();
        this.getEncryptedAdService().refreshPost(DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, loc.getLatitude(), loc.getLongitude(), loc.getAddressLine1(), loc.getCity(), loc.getState(), loc.getCountryCode(), PulsaFreeUtils.getLocale(mActivity), "", DeviceInfo.getAndroidId(mActivity), DeviceInfo.getNetworkCarrier(mActivity), DataUtils.getAppInfo(mActivity), new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
            @Override
            public void success(final APIResponseMessage messageWrapper, Response response) {
                // A null wrapper or a status other than "success" (compared ignoring case) does
                // nothing here. A success is saved as the new cache and passed to the async
                // refresh setup with sendEvent. Only then are the spinner stopped and the list
                // redrawn on the UI thread.
                if (messageWrapper == null || messageWrapper.getStatus() == null || (messageWrapper.getStatus() != null && !messageWrapper.getStatus().equalsIgnoreCase("success"))) {
                } else {
                    PulsaFreeUtils.writeAPIResponseMessage(messageWrapper);
                    PulsaFreeUtils.initializeRefreshAsync(mActivity, messageWrapper, sendEvent);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            updateList(messageWrapper.getUserMessage());
                        }
                    });
                }
            }

            @Override
            public void failure(final RetrofitError e) {
                // For example, "Timeout: read timed out" is shown as " read timed out", keeping
                // the leading space. With no message, the http_io_err string is used instead.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // The text after the first colon of the error message is shown, or all of it.
                        DialogFactory.getInstance().showErrorDialog(mActivity, (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
                    }
                });
            }
        }));
    }

    /**
     * The host listener is notified first, then the action bar is redrawn through a cast to
     * HomeFragmentActivity, then the list. An exception in any step, such as a host of another
     * type, is logged and the later steps are skipped.
     */
    final void updateList(UserMessage userMessage) {
        try {
            if (listener != null) {
                listener.onRefreshListener();
            }
            ((HomeFragmentActivity) mActivity).updateActionBar(mActivity, ((HomeFragmentActivity) mActivity).getToolbar(), true, userMessage);
            showOfferWall(userMessage);
        } catch (Exception e) {
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Finds the source by comparing references with the stored panel views, so a click on any
     * other view does nothing. Each branch shows the spinner, logs its event and makes its request
     * with a fresh timestamp and key. All four requests share notifyCallback.
     */
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>();
        final String timestamp = String.valueOf(System.currentTimeMillis());
        if (this.completedOfferNotifyBtn == v) {
            PulsaFreeLoader.showSpinnerDialog(mActivity, Boolean.FALSE);
            StatsWrapper.logEvent(mActivity, "click.notify", params);
            getAdService().sendNotify("1", DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, notifyCallback);
        } else if (this.hiddenOfferBtn == v) {
            PulsaFreeLoader.showSpinnerDialog(mActivity, Boolean.FALSE);
            StatsWrapper.logEvent(mActivity, "wall.click.unhide", params);
            getAdService().unhideOffers("1", DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, notifyCallback);
        } else if (this.hiddenOfferNote == v) {
            StatsWrapper.logEvent(mActivity, "wall.click.skip", params);
            PulsaFreeLoader.showSpinnerDialog(mActivity, Boolean.FALSE);
            getAdService().unhideOffers("0", DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, notifyCallback);
        } else if (this.userPrefsBtn == v) {
            PulsaFreeLoader.showSpinnerDialog(mActivity, Boolean.FALSE);
            StatsWrapper.logEvent(mActivity, "wall.click.interestcategory", params);
            getAdService().sendCategoryInfo(answers, DeviceUtils.getIdentifier(mActivity), PulsaFreeUtils.getSecretKey(mActivity, timestamp), timestamp, notifyCallback);
        }
    }

    /**
     * Shared by all four panel requests, and both paths dismiss the spinner. Success here compares
     * the status with exact case, unlike gotoRefresh. It saves the response and redraws only the
     * panel, never the list.
     */
    CancelableCallback<APIResponseMessage> notifyCallback = new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
        public void success(final APIResponseMessage messageWrapper, Response response) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    PulsaFreeLoader.dismissSpinnerDialog();
                    if (messageWrapper != null && "success".equals(messageWrapper.status)) {
                        PulsaFreeUtils.writeAPIResponseMessage(messageWrapper);
                        showHeaderView(messageWrapper.userMessage);
                    }
                }
            });
        }

        public void failure(final RetrofitError e) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    PulsaFreeLoader.dismissSpinnerDialog();
                    // Stops the pull-to-refresh spinner too, then shows the error text trimmed the
                    // same way gotoRefresh does.
                    swipeRefreshLayout.setRefreshing(false);
                    DialogFactory.getInstance().showErrorDialog(mActivity, (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : mActivity.getString(R.string.http_io_err)).replaceFirst("^[^:]*:", ""));
                }
            });
        }
    });

    /**
     * Redraws from the cached response on every resume. The action bar is updated here and again
     * inside updateList, so it runs twice. With no cache, nothing changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
            if (responseMessage == null) {
            } else {
                ((HomeFragmentActivity) mActivity).updateActionBar(mActivity, ((HomeFragmentActivity) mActivity).getToolbar(), true, responseMessage.getUserMessage());
                this.updateList(responseMessage.getUserMessage());
            }
        } catch (Exception e) {
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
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

    /**
     * String.valueOf turns a missing key into the text "null". The "picture" value fills both
     * picture and image. The presence of "appId" picks the shareOnFacebook overload. "shareOnly"
     * must be a Boolean in the map, since unboxing a missing value throws.
     */
    public void shareViaFacebook(Map params) {

        FacebookShareInfoModel infoModel = new FacebookShareInfoModel();
        infoModel.setName(String.valueOf(params.get("name")));
        infoModel.setCaption(String.valueOf(params.get("caption")));
        infoModel.setDescription(String.valueOf(params.get("description")));
        infoModel.setLink(String.valueOf(params.get("link")));
        infoModel.setPicture(String.valueOf(params.get("picture")));
        infoModel.setImage(String.valueOf(params.get("picture")));
        if (params.containsKey("appId")) {
            shareOnFacebook((String) params.get("appId"), infoModel, (boolean) params.get("shareOnly"));
        } else {
            shareOnFacebook(infoModel, (boolean) params.get("shareOnly"));
        }
    }

    /**
     * Acts only on an enabled, non-null row. The adType is checked in order, where profile, refer
     * and internal must match exactly and the later types ignore case. A non-null "key" param
     * turns off the pager flag before any of this. A cps or nonincent offer is claimed in place
     * only when neither it nor a child is completed and its "pager" value, defaulting to "true",
     * is "false". Every other case opens the pager activity at this position.
     */
    OnOfferItemInteractionListener offerItemInteractionListener = new OnOfferItemInteractionListener() {
        public void onOfferInteraction(int position) {
            try {
                AppMessage app = adapter.getItem(position);

                if (app != null && app.enabled) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appId", app.id);
                    StatsWrapper.logEvent(mActivity, "offerwall.click", params);
                    if (app.params.get("key") != null) {
                        OfferItemsPagerActivity.enablePager = false;
                    }
                    if (app.adType != null && app.adType.equals("profile")) {
                        // The profile, share and internal cases all hand an in-app URI to
                        // NavigationController instead of starting an activity here.
                        NavigationController.openAppScreen(mActivity, "ladooo://profile");
                    } else if (app.adType != null && app.adType.equals("refer")) {
                        NavigationController.openAppScreen(mActivity, "ladooo://share");
                    } else if (app.adType != null && app.adType.equals("internal")) {
                        NavigationController.openAppScreen(mActivity, app.getUrl());
                    } else if (app.adType != null && app.adType.equalsIgnoreCase("facebook.share")) {
                        // The completion text fills both description and caption. shareOnly false
                        // and the app id make shareViaFacebook use the overload that takes the id.
                        Map shareParams = new HashMap();
                        shareParams.put("name", app.getName());
                        shareParams.put("description", app.getDescOnComplete());
                        shareParams.put("caption", app.getDescOnComplete());
                        shareParams.put("link", app.getActionOnComplete());
                        shareParams.put("picture", app.getImageOnComplete());
                        shareParams.put("appId", app.getId());
                        shareParams.put("shareOnly", false);
                        shareViaFacebook(shareParams);
                    } else if (app.adType != null && app.adType.equalsIgnoreCase("twitter.share")) {
                        ShareHelper.getInstance().shareViaTwitter(mActivity, app.getDescOnComplete());
                    } else if (app.adType != null && app.adType.equalsIgnoreCase("app_refer")) {
                        DialogHelper.getInstance().showReferOfferDialog(mActivity, true, app);
                    } else if (app.adType != null && (app.adType.equalsIgnoreCase("cps") || app.adType.equalsIgnoreCase("nonincent")) && !app.isCompleted() && !app.hasChildCompleted() && app.getValue("pager", "true").equals("false")) {
                        OfferItemsPagerActivity.enablePager = false;
                        PulsaFreeLoader.showSpinnerDialog(mActivity, Boolean.FALSE);
                        ServiceUtils.claimOffers(actionBarActivity, app);
                    } else {
                        Intent intent = new Intent(mActivity, OfferItemsPagerActivity.class);
                        intent.putExtra("item_position", position);
                        intent.putExtra("appId", app.id);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                StatsWrapper.logException(e);
                e.printStackTrace();
            }
        }
    };
}
