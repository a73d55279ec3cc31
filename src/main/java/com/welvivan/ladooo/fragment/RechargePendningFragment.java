/*
 * Shows a recharge-pending notice that names the operator passed to newInstance. One button goes
 * back; the other finishes the open offers and home activities and starts the home activity in a
 * fresh task.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.HomeFragmentActivity;
import com.welvivan.ladooo.activity.OfferItemsPagerActivity;
import com.welvivan.ladooo.utils.TextUtils;

public class RechargePendningFragment extends MainFragment implements PulsaFreeConstants{
    /**
     * Argument key that carries the operator name.
     */
    static final String ARG_PARAM1 = "param1";

    ActionBarActivity mActivity;
    private Button offerOkBtn;
    private TextView rechargeDescTxt;

    private Button offerWallBtn;

    private String mParamOperator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be an ActionBarActivity, so any other host throws here.
        mActivity = (ActionBarActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
    /**
     * Stores the operator in the arguments, which survive fragment recreation, and onCreate reads
     * it back.
     */
    public static RechargePendningFragment newInstance(String operator) {
        RechargePendningFragment fragment = new RechargePendningFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, operator);

        fragment.setArguments(args);
        return fragment;
    }

    public RechargePendningFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Without arguments this stays null, and the description then shows "null" where the
            // operator name goes.
            mParamOperator = getArguments().getString(ARG_PARAM1);

        }
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recharge_pending, container, false);
        offerWallBtn = (Button)rootView.findViewById(R.id.offerWallBtn);
        offerWallBtn.setOnClickListener(this);
        offerOkBtn = (Button) rootView.findViewById(R.id.offerOkBtn);
        offerOkBtn.setOnClickListener(this);
        rechargeDescTxt = (TextView) rootView.findViewById(R.id.shareCodeDescTxt);
        // The resource string is a format pattern whose placeholder receives the operator name.
        rechargeDescTxt.setText(String.format(TextUtils.getResourceString(mActivity, "recharge_pending_desc_txt"), mParamOperator));

        TextView title = (TextView) rootView.findViewById(R.id.shareCodeTitleTxt);
        title.setText(TextUtils.getResourceString(mActivity, "recharge_pending_txt"));
        return rootView;
    }


    @Override
    public void onClick(View view) {
        // The superclass handles the click first, then this fragment checks its own buttons.
        super.onClick(view);
        if (view == offerOkBtn) {
            mActivity.onBackPressed();

        } else if (view == offerWallBtn) {
            // Static references to any open offers and home activities are finished first, so old
            // copies do not stay in the back stack.
            if (OfferItemsPagerActivity.offersAct != null) {
                OfferItemsPagerActivity.offersAct.finish();
            }

            if (HomeFragmentActivity.homeAct != null) {
                HomeFragmentActivity.homeAct.finish();
            }

            Intent homeIntent = new Intent(mActivity, HomeFragmentActivity.class);
            // Combining CLEAR_TASK with NEW_TASK empties the task before home starts as its root.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            mActivity.finish();
        }
    }
}
