/*
 * Renders navigation drawer rows in two layouts. Items whose type equals NavMenuItem.ITEM_TYPE get
 * an icon, a label and an optional "new" badge; every other type is treated as a section and shows
 * only a label. Each row caches its child views in a holder stored in the view's tag, so recycled
 * rows skip findViewById. getViewTypeCount and getItemViewType make the list reuse a row only for
 * the same layout, which the tag casts depend on. isEnabled forwards to each item, so
 * non-clickable rows are decided per item.
 */
package com.welvivan.ladooo.navdrawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.mitazo.Genie;

/**
 * Navigation drawer adapter to provide a drawer list view
 * This provides two different types of list items: NavMenuItem and NavMenuSection
 *
 */
public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

    private LayoutInflater inflater;
    private Context context;
    private BroadcastReceiver konotor_broadcastReceiver;
    private IntentFilter konotorIntentFilter;

    public NavDrawerAdapter(Context context, int textViewResourceId,
                            NavDrawerItem[] objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.context =context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItem item = getItem(position);

        // Any type other than ITEM_TYPE goes to getSectionView, which casts to NavMenuSection, so
        // such items must be of that class.
        if (item.getType() == NavMenuItem.ITEM_TYPE) {
            return getItemView(convertView, parent, item);
        } else {
            return getSectionView(convertView, parent, item);
        }
    }

    public View getItemView(View convertView, ViewGroup parentView,
                            NavDrawerItem navDrawerItem) {

        NavMenuItem menuItem = (NavMenuItem) navDrawerItem;
        NavMenuItemHolder navMenuItemHolder = null;

        // Inflates a new row only when nothing was recycled, and creates its holder once at that
        // moment.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_item, parentView,
                    false);

            TextView labelView = (TextView) convertView
                    .findViewById(R.id.navmenuitem_label);
            TextView badgeView =(TextView) convertView.findViewById(R.id.badgeValue);
            ImageView iconView = (ImageView) convertView
                    .findViewById(R.id.navmenuitem_icon);

            navMenuItemHolder = new NavMenuItemHolder();
            navMenuItemHolder.labelView = labelView;
            navMenuItemHolder.badgeView = badgeView;
            navMenuItemHolder.iconView = iconView;
            convertView.setTag(navMenuItemHolder);
        }

        // On a recycled row the holder comes from the tag. This works only because getItemViewType
        // makes the list pass back a row of the same layout.
        if (navMenuItemHolder == null) {
            navMenuItemHolder = (NavMenuItemHolder) convertView.getTag();
        }

        navMenuItemHolder.labelView.setText(menuItem.getLabel());
        navMenuItemHolder.iconView.setImageResource(menuItem.getIcon());

        // add a badge to highlight added menu item
        Boolean isNewItem = Genie.getInstance().getBooleanValue("menu_items", menuItem.getLabel(), false);
        // The badge flag is looked up in group "menu_items" with the item label as key, defaulting
        // to false. Renaming a label therefore detaches it from its flag.
        if(isNewItem){
            navMenuItemHolder.badgeView.setVisibility(View.VISIBLE);
            navMenuItemHolder.badgeView.setBackgroundResource(R.drawable.ic_new);
        }else{
            // Hiding the badge explicitly matters because a recycled row may still show the badge
            // from the item it last displayed.
            navMenuItemHolder.badgeView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public View getSectionView(View convertView, ViewGroup parentView,
                             NavDrawerItem navDrawerItem) {

        NavMenuSection menuSection = (NavMenuSection) navDrawerItem;
        NavMenuSectionHolder navMenuSectionHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_section,
                    parentView, false);

            TextView labelView = (TextView) convertView
                    .findViewById(R.id.navmenusection_label);

            navMenuSectionHolder = new NavMenuSectionHolder();
            navMenuSectionHolder.labelView = labelView;
            convertView.setTag(navMenuSectionHolder);
        }

        if (navMenuSectionHolder == null) {
            navMenuSectionHolder = (NavMenuSectionHolder) convertView.getTag();
        }

        navMenuSectionHolder.labelView.setText(menuSection.getLabel());

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    /**
     * Holds the row's child views so that binding a recycled row only sets text, image and
     * visibility.
     */
    private static class NavMenuItemHolder {
        private TextView labelView;
        private TextView badgeView;
        private ImageView iconView;
    }

    private class NavMenuSectionHolder {
        private TextView labelView;
    }

}
