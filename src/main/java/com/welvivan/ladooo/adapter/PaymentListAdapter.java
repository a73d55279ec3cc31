/*
 * Feeds a list of Payment objects to a list or spinner widget, one black text row per payment
 * showing its name. Rows are recycled: a ViewHolder stored in each view's tag keeps the TextView,
 * so it is looked up only once per inflated row.
 */
package com.welvivan.ladooo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.recharge.Payment;

import java.util.List;

public class PaymentListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Payment> paymentList;

    public PaymentListAdapter(Context context, List<Payment> paymentList) {
        this.context = context;
        this.paymentList = paymentList;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paymentList.size();
    }

    @Override
    public Payment getItem(int position) {
        return paymentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = layoutInflater.inflate(R.layout.verify_textview, null);

            holder.name = (TextView) view.findViewById(R.id.spinnerTxt);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Payment payment = paymentList.get(position);
        // The TextView's id is replaced by the position, so a later findViewById(R.id.spinnerTxt)
        // on this row would not find it; the holder's cached reference is what keeps reuse
        // working.
        holder.name.setId(position);
        holder.name.setTextColor(Color.BLACK);
        holder.name.setText(payment.getName());

        return view;
    }

    public static class ViewHolder {
        public TextView name;
    }
}
