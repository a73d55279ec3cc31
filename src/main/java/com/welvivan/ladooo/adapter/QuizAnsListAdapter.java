/*
 * Shows a quiz question's answer options as checkable rows, each with a CheckBox, a companion
 * image and the option text. When a CheckBox toggles, a listener set on each bind swaps the image
 * between the selected and unselected drawables and recolours the text orange-red or gray.
 */
package com.welvivan.ladooo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.ladooo.R;

public class QuizAnsListAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater layoutInflater;
    private final String[] options;

    public QuizAnsListAdapter(Context context, String[] options) {
        this.context = context;
        this.options = options;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null options array counts as zero rows, so the list simply shows nothing; getItem and
        // getView still index the array directly.
        return options != null ? options.length : 0;
    }

    @Override
    public String getItem(int position) {
        return options[position];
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

            view = layoutInflater.inflate(R.layout.view_quizans_listitem_checkable, parent, false);

            holder.checkBox = (CheckBox) view.findViewById(R.id.singleitemChckBx);
            holder.checkBoxImg = (ImageView) view.findViewById(R.id.singleitemCheckBox);
            holder.option = (TextView) view.findViewById(R.id.option);
            // store the holder with the view.
            view.setTag(holder);

        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ViewHolder) view.getTag();
        }

        // A new listener is attached on every bind and replaces the one from the row's previous
        // use; it captures this holder, which is the same object for a recycled view.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    holder.checkBoxImg.setImageResource(R.drawable.ic_checkbox_selected);
                    holder.option.setTextColor(context.getResources().getColor(R.color.btn_orange_red));
                } else {
                    holder.checkBoxImg.setImageResource(R.drawable.ic_checkbox_unselected);

                    holder.option.setTextColor(context.getResources().getColor(R.color.gray));
                }
            }
        });

        holder.option.setText(options[position]);

        // The listener fires only when the checked state changes, so binding sets the text colour
        // directly from the CheckBox's current state, which a recycled row carries over from its
        // previous use.
        if (holder.checkBox.isChecked()) {
            holder.option.setTextColor(context.getResources().getColor(R.color.btn_orange_red));
        } else {
            holder.option.setTextColor(context.getResources().getColor(R.color.gray));
        }

        return view;
    }

    public static class ViewHolder {
        CheckBox checkBox;
        ImageView checkBoxImg;
        TextView option;
    }
}
