package com.welvivan.ladooo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.AppMessage;
import com.welvivan.model.Moment;

import java.util.List;

/**
 * Offers the user started and has not finished: title, icon, reward and what is left to do
 * (the current step's text and button, else the offer's "appItemInfo" and "getItBtn").
 */
public class OfferPendingAdapter extends RecyclerView.Adapter<OfferPendingAdapter.ViewHolder> {

    private final Activity activity;
    private final List<AppMessage> appMessageList;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).build();

    public OfferPendingAdapter(Activity activity, List<AppMessage> appMessageList) {
        this.activity = activity;
        this.appMessageList = appMessageList;
    }

    public AppMessage getItem(int position) {
        return appMessageList != null && position >= 0 && position < appMessageList.size() ? appMessageList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return appMessageList != null ? appMessageList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_offers_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppMessage appMessage = appMessageList.get(position);
        holder.titleTxt.setText(appMessage.getName());
        holder.descTxt.setText(appMessage.getDescription());
        if (appMessage.getImageUrl() != null) {
            imageLoader.displayImage(appMessage.getImageUrl(), holder.icon, options, new SimpleImageLoadingListener());
        }

        String reward = TextUtils.formatValue(appMessage.getTopupValue() != null ? appMessage.getTopupValue() : 0.0,
                PulsaFreeUtils.getCurrencyDecimal());
        holder.walletPanel.setVisibility(View.VISIBLE);
        holder.walletPanel.setBackgroundResource(TextUtils.getImageId(activity, "wallet_ribbon_icon"));
        holder.rewardTxt.setText(reward);
        holder.uptoTxt.setVisibility(appMessage.isCps() ? View.VISIBLE : View.GONE);

        Moment moment = appMessage.getCurrentMoment();
        String info = moment != null ? moment.getDesc() : (String) appMessage.getValue("appItemInfo", null);
        String button = moment != null ? moment.getPagerBtnTxt() : (String) appMessage.getValue("getItBtn", null);
        holder.infoTxt.setText(info != null ? info.replace("~", PulsaFreeUtils.getCurrencySymbol(activity) + " " + reward) : null);
        holder.actionBtn.setText(button != null ? button : activity.getString(R.string.offer_pending_btn_txt));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleTxt, descTxt, rewardTxt, uptoTxt, infoTxt, actionBtn;
        final ImageView icon;
        final View walletPanel;

        public ViewHolder(View view) {
            super(view);
            titleTxt = (TextView) view.findViewById(R.id.offerTitleTxt);
            descTxt = (TextView) view.findViewById(R.id.offerDescriptionTxt);
            icon = (ImageView) view.findViewById(R.id.offerIcon);
            walletPanel = view.findViewById(R.id.offerWalletPanel);
            rewardTxt = (TextView) view.findViewById(R.id.offerWalletRibbonTxt);
            uptoTxt = (TextView) view.findViewById(R.id.offerWalletUptoTxt);
            infoTxt = (TextView) view.findViewById(R.id.offerAppItemInfoTxt);
            actionBtn = (TextView) view.findViewById(R.id.offerItemGetItButton);
        }
    }
}
