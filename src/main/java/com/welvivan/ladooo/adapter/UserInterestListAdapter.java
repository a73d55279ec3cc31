package com.welvivan.ladooo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.welvivan.ladooo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interest categories as check boxes, checked as the options map says; the grid's click
 * handler toggles them.
 */
public class UserInterestListAdapter extends BaseAdapter {

    private final Activity activity;
    private final Map<String, Boolean> options;
    private final List<String> names;

    public UserInterestListAdapter(Activity activity, Map<String, Boolean> options) {
        this.activity = activity;
        this.options = options;
        this.names = new ArrayList<String>(options.keySet());
    }

    public String getItemString(int position) {
        return names.get(position);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.user_interest_item, parent, false);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.singleitemChckBx);
        checkBox.setText(names.get(position));
        checkBox.setChecked(Boolean.TRUE.equals(options.get(names.get(position))));
        return view;
    }
}
