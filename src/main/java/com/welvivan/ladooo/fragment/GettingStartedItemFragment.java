/*
 * Shows one page of the onboarding pager: a title chosen by page position and, for positions 1 and
 * 2, an animated arrow GIF drawn in a web view. newInstance puts the position in the argument
 * bundle. onCreate reads it back and loads the onboarding offer from the cached API response.
 * onCreateView inflates the layout and sets the title, preferring an open moment's description
 * from that offer. The pager adapter calls onViewVisible with the visible position, and that call
 * schedules loadGif on the calling thread's looper.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.GettingStartedPagerAdapter;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.mitazo.Genie;

import java.util.Arrays;
import java.util.List;

public class GettingStartedItemFragment extends MainFragment implements GettingStartedPagerAdapter.OnViewChangeListener {

    /**
     * Bundle key under which newInstance stores the page position that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "item_position";

    private Activity mActivity;
    private ActionBarActivity fragmentActivity;
    /**
     * Onboarding offer taken from the cached API response; it stays null if the response or its
     * offer is missing, and onCreateView then keeps the default title.
     */
    private AppMessage appMessage;
    /**
     * Index into the onboarding title list; it stays 0 when no arguments were set.
     */
    private int itemPosition;
    WebView gifWebView;


    /**
     * The position travels in the arguments bundle rather than a constructor, so the framework
     * restores it when it re-creates the fragment.
     */
    public static GettingStartedItemFragment newInstance(int itemPosition) {

        GettingStartedItemFragment fragment = new GettingStartedItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, itemPosition);
        fragment.setArguments(args);
        return fragment;
    }

    public static GettingStartedItemFragment newInstance(int itemPosition, String appId) {

        GettingStartedItemFragment fragment = new GettingStartedItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, itemPosition);
        args.putString("appId", appId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so all state
     * must come from the arguments.
     */
    public GettingStartedItemFragment() {

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mActivity = activity;
        // The cast throws ClassCastException if the host activity is not an ActionBarActivity.
        fragmentActivity = ((ActionBarActivity) activity);
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            itemPosition = getArguments().getInt(ARG_PARAM1);
        }

        // mActivity is already set here because onAttach runs before onCreate; a missing response
        // or offer only shows a long error toast and leaves appMessage null.
        if (appMessage == null) {

            APIResponseMessage response = PulsaFreeUtils.loadAPIResponseMessage();
            if (response == null) {

                Toast.makeText(mActivity, mActivity.getString(R.string.app_error_txt), Toast.LENGTH_LONG).show();
            } else if (response.getOnBoardingOffer() == null) {
                Toast.makeText(mActivity, mActivity.getString(R.string.app_error_txt), Toast.LENGTH_LONG).show();
            } else {
                appMessage = response.getOnBoardingOffer();
            }
        }
    }


    private TextSwitcher textSwitcher;
    private TextView titleTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_getting_started_item, container, false);
        textSwitcher = (TextSwitcher) view.findViewById(R.id.main_textswitcher);
        titleTxt = (TextView) view.findViewById(R.id.title);
        gifWebView = (WebView) view.findViewById(R.id.arrow);
        textSwitcher.setInAnimation(mActivity, R.anim.slide_in_right);
        textSwitcher.setOutAnimation(mActivity, R.anim.fade_out);


        // The title list comes from Genie under the onboarding_screen and onboarding_list_items
        // keys, with the bundled string array passed as the third argument; the element at
        // itemPosition must exist and be a String, or get or the cast throws.
        List<?> arrayList = Genie.getInstance()
                .getList("onboarding_screen", "onboarding_list_items", Arrays.asList(getResources().getStringArray(R.array.onboarding_list_items)));
        String title = (String) arrayList.get(itemPosition);
        // An open moment's description replaces the default onboarding title
        if (appMessage != null && appMessage.getCurrentMoment() != null) {

            if (appMessage.getCurrentMoment().isOpenMoment()) {
                title = appMessage.getCurrentMoment().getDesc();
            }
        }
        titleTxt.setText(title);
        return view;
    }

    // Renders the animated GIF inside the web view after the given delay
    private void loadGif(final String uri, final int height, final int width, int delay) {


        // The Handler binds to the looper of the calling thread, so the runnable touches
        // gifWebView on that same thread once delay milliseconds have passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Builds an inline HTML page that right-aligns the image at the given size; for
                // position 1 this yields height="100" width="120".
                String url = String.format("<html><body style=\"text-align: right; background-color: transparent; margin-right: 30px; vertical-align: middle;\"><img src = \"%s\" height=\"%s\" width=\"%s\"/></body></html>", uri, height, width);

                gifWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
                gifWebView.clearCache(true);
                gifWebView.setBackgroundColor(Color.TRANSPARENT);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    gifWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }, delay);

    }

    @Override
    public void onViewVisible(int position) {

        // Position 1 shows the short arrow after 100 ms and position 2 the taller 171-pixel arrow
        // after 300 ms; any other position clears and hides the web view so no earlier GIF stays
        // on screen.
        if (position == 1) {
            gifWebView.setVisibility(View.VISIBLE);
            gifWebView.clearView();
            loadGif("file:///android_asset/ic_arrow_down_gif.gif", 100, 120, 100);

        } else if (position == 2) {

            gifWebView.setVisibility(View.VISIBLE);
            gifWebView.clearView();
            loadGif("file:///android_asset/ic_arrow_deep_down.gif", 171, 120, 300);
        } else {
            gifWebView.clearView();
            gifWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewHidden(int position) {


    }


}
