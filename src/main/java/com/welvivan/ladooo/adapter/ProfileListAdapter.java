/*
 * Renders profile menu rows from a list of maps, each giving a title, an icon and optionally a
 * count and a currency text. getView reuses inflated rows through a ViewHolder kept in the view
 * tag. It then fills each field from the map at that position, either setting or hiding it, so
 * nothing from a previously bound row shows through.
 */
package com.welvivan.ladooo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.ladooo.R;

import java.util.List;
import java.util.Map;

public class ProfileListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> profileList;

    public ProfileListAdapter(Context context, List<Map<String, Object>> profileList) {
        this.context = context;
        this.profileList = profileList;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return profileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map, so callers that need the row data must
        // read it from profileList.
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

            view = layoutInflater.inflate(R.layout.fragment_profile_list_item, null);
            holder.profileIcon = (ImageView) view.findViewById(R.id.profile_list_icon);
            holder.profileTitle = (TextView) view.findViewById(R.id.profile_list_title);
            holder.profileCount = (TextView) view.findViewById(R.id.profile_list_count);
            holder.profileCurrencyTxt = (TextView) view.findViewById(R.id.profile_list_currency);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Expected keys: "title" must hold a String and "icon" an Integer drawable id; a missing
        // icon fails when the null is unboxed.
        Map<String, Object> profileData = profileList.get(position);
        holder.profileTitle.setText((String) profileData.get("title"));
        holder.profileIcon.setImageResource((Integer) profileData.get("icon"));

        // Optional fields are hidden with GONE rather than INVISIBLE so the row closes up;
        // String.valueOf lets count hold any type, e.g. the Integer 5 shows as "5".
        if (profileData.get("count") != null) {
            holder.profileCount.setVisibility(View.VISIBLE);
            holder.profileCount.setText(String.valueOf(profileData.get("count")));
        } else {
            holder.profileCount.setVisibility(View.GONE);
        }

        if (profileData.get("currency") != null) {
            holder.profileCurrencyTxt.setVisibility(View.VISIBLE);
            holder.profileCurrencyTxt.setText(String.valueOf(profileData.get("currency")));
        } else {
            holder.profileCurrencyTxt.setVisibility(View.GONE);
        }

        return view;
    }

    public static class ViewHolder {
        public TextView profileTitle;
        public TextView profileCount;
        public TextView profileCurrencyTxt;
        public ImageView profileIcon;
    }
}
