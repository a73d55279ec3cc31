/*
 * Shows a scrollable list of top-up plans, each a map of string fields, and reports the tapped
 * plan's amount and product id to the hosting activity. newInstance puts the position into the
 * arguments bundle but hands the plan list over by direct reference, so the list exists only on
 * this instance. onAttach keeps the activity as both context and listener, and onCreateView wraps
 * the list in PlanListAdapter. Each row is filled from the keys amount, rechargePlanName,
 * offerDetails, validity and talktime, and a tap sends amount and productId back through
 * onPlansSelected.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.UserMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopUpPlanFragment extends MainFragment{

    /**
     * Bundle key for the tab position, written in newInstance and read back in onCreate.
     */
    private static final String ARG_POSITION = "position";
    private int position;
    private PlanListAdapter planListAdapter;
    /**
     * Assigned in onAttach by casting the activity, so a host that does not implement
     * onPlansSelected throws ClassCastException there.
     */
    onPlansSelected mListener;
    /**
     * Each map is one plan, keyed by field name with String values, as the casts in this class
     * expect.
     */
    private List<Map> plans;
    Activity mActivity;

    /**
     * Only position goes into the arguments bundle; plans are set on the instance by reference.
     */
    public static TopUpPlanFragment newInstance(int position, List<Map> plans) {
        TopUpPlanFragment fragment = new TopUpPlanFragment();
        fragment.setPlans(plans);
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mListener = (onPlansSelected) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface onPlansSelected {
        public void onPlansSelected(String amount, String productId);
    }

    public void setPlans(List<Map> plans) {
        this.plans = plans;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set by newInstance, so a fragment created any other way has no
        // bundle to read here.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topupplans_listview, container, false);
        ListView top_up_list = (ListView) rootView.findViewById(R.id.list_topup_plans);
        // getCount, getItem and getView read the adapter's own plans field, so a null list shows
        // as an empty list.
        planListAdapter = new PlanListAdapter(mActivity, R.layout.fragment_topupplans_list_item, plans);
        top_up_list.setAdapter(planListAdapter);
        // Passing null removes the line drawn between rows.
        top_up_list.setDivider(null);
        Map<String, String> params=new HashMap<>();
        // Records a screen view named "PopularPlans" with an empty parameter map.
        StatsWrapper.logScreen(mActivity,"PopularPlans",params);
        top_up_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, and both values are cast
                // to String, so a plan stored with a non-string amount or productId throws
                // ClassCastException on tap.
                mListener.onPlansSelected((String)(((Map)parent.getItemAtPosition(position)).get("amount")), (String)(((Map)parent.getItemAtPosition(position)).get("productId")));
            }
        });
        return rootView;
    }

    public class PlanListAdapter extends ArrayAdapter<Map> {
        private Context context;
        private List<Map> plans;
        private LayoutInflater layoutInflater;
        private UserMessage usrMsg;
        private Typeface boldFont;

        /**
         * The list is given to ArrayAdapter and also kept in the field that the overridden methods
         * read.
         */
        public PlanListAdapter(Context context, int resource, List<Map> plans) {
            super(context, resource, plans);
            this.context = context;
            this.plans = plans;
            layoutInflater = LayoutInflater.from(context);
            APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
            if(null != responseMessage) {
                usrMsg = responseMessage.userMessage;
            }
            boldFont=Typeface.createFromAsset(mActivity.getAssets(), "fonts/GothamBold.otf");



        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is, and only a new row is inflated, with no parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_topupplans_list_item, null);
            }
            Map planItem = plans.get(position);
            // A null entry leaves the row as inflated, or still showing the plan it last displayed
            // if it was recycled.
            if (planItem != null) {
                final TextView currencyTxt = (TextView) convertView.findViewById(R.id.currencyTxt);
                final TextView amount = (TextView) convertView.findViewById(R.id.amount);
                final TextView plansType = (TextView) convertView.findViewById(R.id.plansType);
                final TextView plansOfferTxt = (TextView) convertView.findViewById(R.id.plansOfferTxt);
                final TextView validity = (TextView) convertView.findViewById(R.id.validity);
                final TextView talktime = (TextView) convertView.findViewById(R.id.talktime);
                currencyTxt.setText(PulsaFreeUtils.getCurrencySymbol(context));
                amount.setText((String) planItem.get("amount"));
                plansType.setText((String) planItem.get("rechargePlanName"));
                plansOfferTxt.setText((String) planItem.get("offerDetails"));
                // The label is followed by a space and the raw value, and a missing key is printed
                // as "null" by string concatenation.
                validity.setText(context.getString(R.string.validity) + " " + (String) planItem.get("validity"));
                talktime.setText(context.getString(R.string.talktime) + " " +(String) planItem.get("talktime"));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return plans != null ? plans.size() : 0;
        }

        @Override
        public Map getItem(int position) {
            return plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is just its position in the list.
            return position;
        }
    }
}
