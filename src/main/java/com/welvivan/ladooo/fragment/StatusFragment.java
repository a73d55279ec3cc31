package com.welvivan.ladooo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.recharge.Operators;

/**
 * Status of a recharge the server has accepted: the pending screen for its operator, with the
 * request id the server gave it.
 */
public class StatusFragment extends RechargePendningFragment {

    /**
     * isPaid is false for a recharge paid from the balance, the only kind sent from the recharge
     * screen itself; paid ones go through CreditActivity. isDth marks a DTH (subscriber id) recharge.
     */
    public static StatusFragment newInstance(String requestId, boolean isPaid, Operators operator, boolean isDth) {
        StatusFragment fragment = new StatusFragment();
        Bundle args = new Bundle();
        String operatorName = operator.getOperatorDisplayName();
        args.putString(ARG_PARAM1, isDth ? operatorName + " DTH" : operatorName);
        args.putString("requestId", requestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        String requestId = getArguments() == null ? null : getArguments().getString("requestId");
        if (requestId != null) {
            TextView desc = (TextView) rootView.findViewById(R.id.shareCodeDescTxt);
            desc.append("\n" + String.format(getString(R.string.recharge_request_id_txt), requestId));
        }
        return rootView;
    }
}
