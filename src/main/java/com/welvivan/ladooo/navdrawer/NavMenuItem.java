package com.welvivan.ladooo.navdrawer;

import android.content.Context;

/**
 * A clickable drawer row with a label and an icon.
 */
public class NavMenuItem implements NavDrawerItem {

    public static final int ITEM_TYPE = 1;

    private int id;
    private String label;
    private int icon;
    private boolean updateActionBarTitle;

    private NavMenuItem() {
    }

    /**
     * The icon is given as a drawable name, e.g. from R.array.navmenu_icons, and resolved here; an
     * unknown name gives 0, which shows no icon.
     */
    public static NavMenuItem create(int id, String label, String icon, boolean updateActionBarTitle, Context context) {
        NavMenuItem item = new NavMenuItem();
        item.id = id;
        item.label = label;
        item.icon = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        item.updateActionBarTitle = updateActionBarTitle;
        return item;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public int getType() {
        return ITEM_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean updateActionBarTitle() {
        return updateActionBarTitle;
    }
}
