/*
 * Renders wallet history entries, each a map, as rows with an icon, a title, a reformatted date
 * and an amount in the user's currency. Entries whose type is present and not "redeem" are
 * credits; the rest are redeems, with an icon chosen by status and affiliate. Tapping a row's
 * title copies its last word to the clipboard and shows a toast. Rows are recycled through a
 * ViewHolder in the view tag, and a null entry leaves the recycled row's contents as they were.
 */
package com.welvivan.ladooo.adapter;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.UserMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WalletHistoryListAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater layoutInflater;
    private List<Map> history;
    UserMessage userMessage;

    public WalletHistoryListAdapter(Context context, List<Map> history) {
        this.context = context;
        this.history = history;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = layoutInflater.inflate(R.layout.fragment_history_list_item, null);
            holder.thumbImg = (ImageView) view.findViewById(R.id.imgType);
            holder.appTxt = (TextView) view.findViewById(R.id.appInfoTxt);
            holder.appDescTxt = (TextView) view.findViewById(R.id.appDescTxt);
            holder.appDateTxt = (TextView) view.findViewById(R.id.appDateTxt);
            holder.appCurrencyTxt = (TextView) view.findViewById(R.id.appCurrencyTxt);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The description line is hidden for every row.
        holder.appDescTxt.setVisibility(View.GONE);
        Map<String, Object> historyData = history.get(position);
        if (historyData != null) {
            // A missing type falls through to the redeem branch, e.g. a map with only status
            // "pending" shows the pending icon.
            if (historyData.get("type") != null && !historyData.get("type").equals("redeem")) {
                holder.thumbImg.setImageResource(R.drawable.ic_credit);

                if (historyData.get("type").equals("share.reward")) {
                    holder.appTxt.setText("Reward for referring " + historyData.get("appName"));
                } else {
                    holder.appTxt.setText((String) historyData.get("appName"));
                }
            } else {
                if (historyData.get("status") != null && historyData.get("status").equals("pending")) {
                    holder.thumbImg.setImageResource(R.drawable.ic_pending);
                } else if (historyData.get("status") != null && historyData.get("affiliate") != null && ((String) historyData.get("affiliate")).equalsIgnoreCase("paypal")) {
                    holder.thumbImg.setImageResource(R.drawable.icon_paypal);
                } else {
                    holder.thumbImg.setImageResource(R.drawable.ic_debit);
                }
                // For redeemType "4" the title is the affiliate and the subscriber id joined by a
                // space, so the click handler copies the part after the last space.
                if (historyData.get("redeemType") != null && ((String) historyData.get("redeemType")).equalsIgnoreCase("4")) {
                    String dataText = historyData.get("affiliate") + " " + historyData.get("subscriberId");
                    holder.appTxt.setText(dataText);
                } else {
                    holder.appTxt.setText((String) historyData.get("subscriberId"));
                }
            }

            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

            // Reorders yyyy-MM-dd HH:mm into dd-MM-yyyy HH:mm; a string that does not parse leaves
            // the date text unchanged, which on a recycled row is the previous entry's date.
            try {
                String dateString = (String) historyData.get("createdAt");
                Date inputDate = inputDateFormat.parse(dateString);
                String outputDate = outputDateFormat.format(inputDate);
                holder.appDateTxt.setText(outputDate);
            } catch (ParseException e) {
            }

            // Without a cached API response message the amount text is not set at all.
            APIResponseMessage apiResponseMessage = PulsaFreeUtils.loadAPIResponseMessage();
            if (apiResponseMessage != null) {
                userMessage = apiResponseMessage.userMessage;
                // The regex strips a trailing dot and any zeros after it: 150.0 becomes 150, while
                // 150.50 stays 150.50.
                holder.appCurrencyTxt.setText(String.format(context.getString(R.string.wallet_txt), userMessage.currencyCode, String.valueOf(historyData.get("value")).replaceAll("\\.0*$", "")));
            }

            // A new listener replaces the recycled row's previous one on each bind.
            holder.appTxt.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    // Any failure is printed and swallowed, and the toast is skipped because it
                    // sits inside the try.
                    try {
                        // v is the clicked title itself; View.findViewById matches a view's own
                        // id, so this returns v.
                        TextView codetxt = (TextView) v.findViewById(R.id.appInfoTxt);
                        String textToCopy = codetxt.getText().toString();
                        // lastIndexOf returns -1 when there is no space, so the whole text is
                        // copied; "Reward for referring X" copies "X".
                        String code = textToCopy.substring(textToCopy.lastIndexOf(' ') + 1);

                        // Devices before Honeycomb only have the older text clipboard; later ones
                        // take a labelled ClipData.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(code);
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("Copied Code:", code);
                            clipboard.setPrimaryClip(clipData);
                        }
                        Toast.makeText(context, context.getString(R.string.copy_clipboard), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return view;
    }

    public static class ViewHolder {
        public TextView appTxt;
        public TextView appDescTxt;
        public TextView appDateTxt;
        public TextView appCurrencyTxt;
        public ImageView thumbImg;
    }
}
