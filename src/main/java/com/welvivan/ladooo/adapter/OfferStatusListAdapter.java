package com.welvivan.ladooo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.helper.OnOfferItemInteractionListener;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.AppMessage;
import com.welvivan.model.AppMoment;
import com.welvivan.model.Moment;
import com.welvivan.model.UserMoment;

import java.util.List;
import java.util.Map;

/**
 * The steps of an offer, one row each with its reward and a status button. Only the current step
 * (the first not complete) can be tapped; a pending step shows its countdown. Daily data and
 * retention steps show today's progress, asking the MomentHandler to load it when none is held.
 */
public class OfferStatusListAdapter extends RecyclerView.Adapter<OfferStatusListAdapter.ViewHolder> {

    private final Activity activity;
    private final AppMessage appMessage;
    private final List<Moment> moments;
    private final OnOfferItemInteractionListener listener;
    private final MomentHandler momentHandler;
    private String timerString;
    private boolean expired;

    public OfferStatusListAdapter(Activity activity, AppMessage appMessage, List<Moment> moments, OnOfferItemInteractionListener listener) {
        this(activity, appMessage, moments, listener, null);
    }

    public OfferStatusListAdapter(Activity activity, AppMessage appMessage, List<Moment> moments, OnOfferItemInteractionListener listener, MomentHandler momentHandler) {
        this.activity = activity;
        this.appMessage = appMessage;
        this.moments = moments;
        this.listener = listener;
        this.momentHandler = momentHandler;
    }

    public Moment getItem(int position) {
        return moments.get(position);
    }

    /**
     * The current step, unless it is pending and its time ran out.
     */
    public boolean isEnabled(int position) {
        Moment moment = getItem(position);
        if (moment.isCompletedMoment() || (moment.isPendingMoment() && expired)) {
            return false;
        }
        for (int i = 0; i < position; i++) {
            if (!getItem(i).isCompletedMoment()) {
                return false;
            }
        }
        return true;
    }

    public void updateTimerString(String timerString) {
        this.timerString = timerString;
        notifyDataSetChanged();
    }

    public void updateTimer() {
        expired = true;
        timerString = null;
        notifyDataSetChanged();
    }

    public void updateDailyMoment() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return moments != null ? moments.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_status_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Moment moment = getItem(position);
        boolean enabled = isEnabled(position);
        String reward = PulsaFreeUtils.getCurrencySymbol(activity) + " "
                + TextUtils.formatValue(moment.getValue() != null ? moment.getValue() : 0.0, PulsaFreeUtils.getCurrencyDecimal());
        holder.descTxt.setText(moment.getDesc() != null ? moment.getDesc().replace("~", reward) : reward);

        String progress = null;
        if (enabled && (moment.isDataMoment() || moment.isRetentionMoment())) {
            UserMoment userMoment = getTodaysMoment(moment);
            if (userMoment == null) {
                if (momentHandler != null) {
                    momentHandler.onDailyMomentEnabled(moment, position);
                }
            } else if (moment.isDataMoment()) {
                progress = activity.getString(R.string.offer_status_data, userMoment.getUsedData(),
                        userMoment.getTargetData() != null ? userMoment.getTargetData() : moment.getDataTarget());
            } else {
                progress = activity.getString(R.string.offer_status_days, userMoment.getDaysCount() != null ? userMoment.getDaysCount() : 0);
            }
        }
        holder.progressTxt.setVisibility(progress != null ? View.VISIBLE : View.GONE);
        holder.progressTxt.setText(progress);

        String button;
        if (moment.isCompletedMoment()) {
            button = activity.getString(R.string.offer_status_done);
        } else if (moment.isPendingMoment()) {
            button = expired ? activity.getString(R.string.offer_status_expired)
                    : timerString != null ? timerString : activity.getString(R.string.offer_status_pending);
        } else {
            button = moment.getPagerBtnTxt() != null ? moment.getPagerBtnTxt() : activity.getString(R.string.offer_status_start);
        }
        holder.statusBtn.setText(button);
        holder.statusBtn.setEnabled(enabled);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onOfferInteraction(holder.getAdapterPosition());
                }
            }
        };
        holder.statusBtn.setOnClickListener(onClick);
        holder.itemView.setOnClickListener(onClick);
    }

    /**
     * Today's user moment of this step, from the moments loaded for this offer (appId~name).
     */
    private UserMoment getTodaysMoment(Moment moment) {
        Map<String, AppMoment> appMoments = LadoooContext.getInstance().getAppMomentsMap();
        AppMoment appMoment = appMoments != null ? appMoments.get(appMessage.getAppId() + "~" + moment.getName()) : null;
        if (appMoment == null || appMoment.getMoments() == null) {
            return null;
        }
        return appMoment.getCurrentDayUserMomentByName(appMessage.getAppId(), moment.getName());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView descTxt;
        final TextView progressTxt;
        final TextView statusBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            descTxt = (TextView) itemView.findViewById(R.id.offerStatusDescTxt);
            progressTxt = (TextView) itemView.findViewById(R.id.offerStatusProgressTxt);
            statusBtn = (TextView) itemView.findViewById(R.id.offerStatusBtn);
        }
    }

    /**
     * Told when a daily data or retention step becomes the current one, to load today's progress.
     */
    public interface MomentHandler {

        void onDailyMomentEnabled(Moment moment, int position);
    }
}
