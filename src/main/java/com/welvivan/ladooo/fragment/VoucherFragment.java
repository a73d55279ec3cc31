/*
 * Lists vouchers for the "Buy Vouchers" redeem option and redeems the one the user taps.
 * onCreateView finds that option in the shared RechargeContext, takes its first operator and
 * circle, and requests plans, and the success callback keeps only the "Voucher" list and binds it
 * to a new adapter. A tap shows a spinner and posts a redeem request, and the cancellable callback
 * dismisses the spinner, logs an analytics event named from the response status, refreshes the
 * wallet action bar and opens the result screen. The host must be an ActionBarActivity, and the
 * callbacks and onResume further cast it to WalletFragmentActivity. onDestroy cancels and releases
 * the redeem callback.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.RechargeResponseActivity;
import com.welvivan.ladooo.activity.WalletFragmentActivity;
import com.welvivan.ladooo.callback.CCallback;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.recharge.Circles;
import com.welvivan.ladooo.recharge.Operators;
import com.welvivan.ladooo.recharge.Plans;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeLoader;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.UserMessage;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VoucherFragment extends MainFragment implements AdapterView.OnItemClickListener {

    ListView listView;
    /**
     * Serves as the list's empty view, and also shows the error text when the plan request fails.
     */
    TextView emptyView;
    Activity mActivity;
    PlanListAdapter adapter;
    private ActionBarActivity actionBarActivity;
    /**
     * Together with operator and circle, set in onCreateView and read by redeemAmount, the
     * callback and updateAnalytics, so they must be set before any redeem.
     */
    private RedeemOptions redeemOptions;
    private Operators operator;
    private Circles circle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        actionBarActivity = (ActionBarActivity) mActivity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vouchers, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_vouchers);
        listView.setOnItemClickListener(this);
        emptyView = (TextView) rootView.findViewById(R.id.emptyTitle);
        // Text comes from Genie under "voucher_screen" and "voucher_empty_txt", with the local
        // resource string given as the default.
        emptyView.setText(Genie.getInstance().getStringValue("voucher_screen", "voucher_empty_txt", mActivity.getString(R.string.voucher_empty_txt)));
        listView.setEmptyView(emptyView);
        RechargeContext mRechargeContext = RechargeContext.getInstance();
        List<RedeemOptions> redeemOptionsList = mRechargeContext.getRedeemOptionsList();
        // Every option whose category equals "Buy Vouchers", ignoring case, sets the fields and
        // starts a request, so with several matches the last one keeps the fields and each
        // response replaces the adapter.
        for (RedeemOptions optionItem : redeemOptionsList) {
            if(optionItem.getCategory().equalsIgnoreCase("Buy Vouchers")) {
                setRedeemOptions(optionItem);
                // get(0) on an empty operator or circle list throws IndexOutOfBoundsException.
                setOperator(getRedeemOptions().getServices().getOperators().get(0));
                setCircle(getRedeemOptions().getServices().getCircles().get(0));
                updatePopularPlans(getOperator().getOperatorId(), getCircle().getCircleId());
            }
        }
        return rootView;
    }

    public void updatePopularPlans(String operatorId, String circleId) {
        // The same timestamp string feeds getSecretKey and is also sent as its own argument, so
        // the key and the time it was made from are sent together.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        getRechargeService().getPlans(PulsaFreeUtils.getCountryCode(mActivity),
                circleId, operatorId, PulsaFreeUtils.getBalanceAsString(),
                DeviceUtils.getIdentifier(mActivity),
                PulsaFreeUtils.getSecretKey(mActivity, timeStamp),
                timeStamp,
                new CCallback<Plans>(new Callback<Plans>() {
                    @Override
                    public void success(Plans plans, Response response) {
                        if (null != plans && plans.getStatus().equalsIgnoreCase("success")) {
                            // Only the "Voucher" entry is used, via an unchecked cast, and a
                            // non-success status leaves any earlier adapter in place.
                            List<Map> planList = (List<Map>) plans.getPlans().get("Voucher");
                            // Each successful response builds a new adapter rather than updating
                            // the old one.
                            adapter = new PlanListAdapter(mActivity, planList);
                            listView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String reason;
                        // A network error gets its own message, and every other failure, such as
                        // an HTTP error status, gets a generic one.
                        if (error.isNetworkError()) {
                            reason = mActivity.getString(R.string.http_network_cancel_err);
                        } else {
                            reason = mActivity.getString(R.string.http_reg_failure_txt);
                        }
                        emptyView.setText(reason);
                    }
                }));
    }

    public void redeemAmount(String productId, String amount) {
        // The spinner stays up until the shared callback dismisses it on success or failure.
        PulsaFreeLoader.showSpinnerDialog(mActivity, true);
        // The amount text is parsed as a double, so "25" is sent as 25.0.
        double amt = Double.valueOf(amount);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        getEncryptedAdService().redeemPost(DeviceUtils.getIdentifier(mActivity),
                PulsaFreeUtils.getSecretKey(mActivity, timeStamp),
                timeStamp,
                productId,
                String.valueOf(getRedeemOptions().getRedeemType().intValue()),
                PulsaFreeUtils.getCountryCode(mActivity),
                getOperator().getOperatorCode(),
                getCircle().getCircleCode(),
                PulsaFreeUtils.getEmail(),
                amt,
                cancelableCallback);
    }

    /**
     * One callback instance serves every redeem request from this fragment.
     */
    CancelableCallback<APIResponseMessage> cancelableCallback = new CancelableCallback<>(new Callback<APIResponseMessage>() {
        @Override
        public void success(APIResponseMessage responseMessage, Response response) {
            // The spinner is dismissed first on every success path, including the toast branch.
            PulsaFreeLoader.dismissSpinnerDialog();
            if (responseMessage != null && responseMessage.getStatus() != null) {
                // A status other than success, error or pending leaves this null, and null is then
                // passed to updateAnalytics as the event name.
                String status = null;
                if(responseMessage.getStatus().equalsIgnoreCase("success")) {
                    status = "gifts.success";
                }
                else if(responseMessage.getStatus().equalsIgnoreCase("error")) {
                    status = "gifts.error";
                }
                else if(responseMessage.getStatus().equalsIgnoreCase("pending")) {
                    status = "gifts.pending";
                }
                updateAnalytics(responseMessage.userMessage, status);
                // The result screen gets the server's raw status string, not the mapped event
                // name.
                Intent intent = new Intent(mActivity, RechargeResponseActivity.class);
                intent.putExtra("message", responseMessage.getMessage());
                intent.putExtra("operatorCode", getOperator().getOperatorCode());
                intent.putExtra("status", responseMessage.getStatus());
                startActivity(intent);
            } else {
                // A null body or a body with no status shows a toast and opens no result screen.
                Toast.makeText(mActivity, getString(R.string.http_io_err), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            PulsaFreeLoader.dismissSpinnerDialog();
            // Show the part after the first colon, or the whole message when there is none
            DialogFactory.getInstance().showErrorDialog(mActivity, PulsaFreeUtils.getErrorText(mActivity, error));
        }
    });

    /**
     * The action bar is refreshed only when the response carries a user message, while the event
     * is always logged with userId and operator code.
     */
    final void updateAnalytics(UserMessage userMessage, String status) {
        if(null != userMessage) {
            WalletFragmentActivity walletFragmentActivity = (WalletFragmentActivity) mActivity;
            walletFragmentActivity.updateActionBar(walletFragmentActivity.getToolbar(), true, userMessage);
        }
        Map<String, String> params=new HashMap<String, String>();
        params.put("userId", PulsaFreeUtils.getUserId());
        params.put("operator", getOperator().getOperatorCode());
        StatsWrapper.logEvent(mActivity, status, params);
    }

    public RedeemOptions getRedeemOptions() {
        return redeemOptions;
    }

    public void setRedeemOptions(RedeemOptions redeemOptions) {
        this.redeemOptions = redeemOptions;
    }

    public Operators getOperator() {
        return operator;
    }

    public void setOperator(Operators operator) {
        this.operator = operator;
    }

    public Circles getCircle() {
        return circle;
    }

    public void setCircle(Circles circle) {
        this.circle = circle;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so they are subtracted to index the adapter, and
        // with no headers the offset is zero.
        Map planItem = adapter.getItem(position - listView.getHeaderViewsCount());
        // A missing amount is a free voucher, as the list shows it; decimals like "10.5" are kept.
        String amount = null == planItem.get("amount") ? "0" : (String) planItem.get("amount");
        // A plan without productId passes null on to the redeem request.
        String productId = (String)(planItem.get("productId"));
        redeemAmount(productId, amount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the saved response is reloaded and its user message shown in the wallet
        // action bar, and nothing changes when none is saved.
        APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        if(null != responseMessage) {
            WalletFragmentActivity walletFragmentActivity = (WalletFragmentActivity) mActivity;
            walletFragmentActivity.updateActionBar(walletFragmentActivity.getToolbar(), true, responseMessage.getUserMessage());

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cancelled and dropped once the fragment is destroyed, and the null check
        // skips this when the field is already cleared.
        if(null != cancelableCallback) {
            cancelableCallback.cancel();
            cancelableCallback = null;
        }
    }

    /**
     * Each row shows one voucher map with a banner image loaded asynchronously by Universal Image
     * Loader.
     */
    public class PlanListAdapter extends BaseAdapter {
        private Context context;
        private List<Map> plans;
        private LayoutInflater layoutInflater;
        private DisplayImageOptions options;
        protected ImageLoader imageLoader = ImageLoader
                .getInstance();


        public PlanListAdapter(Context context, List<Map> plans) {
            this.context = context;
            this.plans = plans;
            layoutInflater = LayoutInflater.from(context);

            // The launcher icon is shown while loading, for an empty URL and on failure, and
            // images are cached in memory and on disk, oriented by EXIF, scaled exactly, decoded
            // as RGB_565 with two bytes per pixel and no alpha, and faded in over 300 ms.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_launcher)
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
                    .build()
            ;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_vouchers_list_item, null);
            }
            ImageView imgUrl = (ImageView) convertView.findViewById(R.id.voucher_banner);
            TextView offerTitle = (TextView) convertView.findViewById(R.id.offerTitleTxt);
            TextView offerFree = (TextView) convertView.findViewById(R.id.voucher_free_txt);
            TextView voucherAmount = (TextView) convertView.findViewById(R.id.offerDescriptionTxt);
            TextView offerItemGetIt = (TextView) convertView.findViewById(R.id.offerItemGetItButton);
            TextView prodDesc = (TextView) convertView.findViewById(R.id.offerAppItemInfoTxt);
            Map planItem = plans.get(position);
            ImageViewAware imageViewAware = new ImageViewAware(imgUrl, false);
            // The imgUrl value is cast to String, and a missing URL shows the launcher icon as the
            // options set.
            imageLoader.displayImage((String)(planItem.get("imgUrl")), imageViewAware, options,
                    new SimpleImageLoadingListener());
            offerTitle.setText((String) planItem.get("offerDetails"));
            voucherAmount.setText((String) planItem.get("retailer"));
            prodDesc.setText((String) planItem.get("prodDesc"));
            // Only a missing amount or exactly "0" counts as free: "0" shows the free label and
            // the Genie button text, but "0.00" is not equal to "0" and is shown as priced.
            if (null == planItem.get("amount") || (null != planItem.get("amount") && ((String) planItem.get("amount")).equalsIgnoreCase("0"))) {
                offerItemGetIt.setText(Genie.getInstance().getStringValue("voucher_screen", "voucher_btn_txt", context.getString(R.string.recharge_credit_option_txt)));
                offerFree.setVisibility(View.VISIBLE);
            } else {
                offerFree.setVisibility(View.GONE);
                // Label, currency code, a space and the amount are joined with no space after the
                // label, so amount "50" gives the label followed by the code and " 50", and a
                // missing currencyCode prints "null".
                offerItemGetIt.setText(context.getString(R.string.voucher_btn_txt) + planItem.get("currencyCode") + " " + planItem.get("amount"));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return plans != null ? plans.size() : 0;
        }

        @Override
        public Map getItem(int position) {
            return plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position in the list.
            return position;
        }
    }
}
