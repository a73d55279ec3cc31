/*
 * Holds the settings that a navigation-drawer activity is built from: resource ids for its layout,
 * drawer, drawer list, shadow and open/close descriptions, plus the drawer items and the adapter
 * that shows them. Each field has a plain getter and setter with no checks, so int ids left unset
 * stay 0 and the items and adapter stay null.
 */
package com.welvivan.ladooo.navdrawer;

import android.widget.BaseAdapter;

/**
 * What a drawer activity is built from: its layout, the drawer and list ids, the items and their
 * adapter, the shadow drawable and the open/close descriptions.
 */
public class NavDrawerActivityConfiguration {

    private int mainLayout;
    private int drawerLayoutId;
    private int leftDrawerId;
    /**
     * Drawer rows, which can mix NavMenuItem and NavMenuSection entries; the array reference is
     * stored as given.
     */
    private NavDrawerItem[] navItems;
    private int drawerShadow;
    /**
     * String resource ids for the descriptions of the drawer opening and closing.
     */
    private int drawerOpenDesc;
    private int drawerCloseDesc;
    /**
     * Kept apart from navItems; nothing in this class ties the two together.
     */
    private BaseAdapter baseAdapter;

    public int getMainLayout() {
        return mainLayout;
    }

    public void setMainLayout(int mainLayout) {
        this.mainLayout = mainLayout;
    }

    public int getDrawerLayoutId() {
        return drawerLayoutId;
    }

    public void setDrawerLayoutId(int drawerLayoutId) {
        this.drawerLayoutId = drawerLayoutId;
    }

    public int getLeftDrawerId() {
        return leftDrawerId;
    }

    public void setLeftDrawerId(int leftDrawerId) {
        this.leftDrawerId = leftDrawerId;
    }

    public NavDrawerItem[] getNavItems() {
        return navItems;
    }

    public void setNavItems(NavDrawerItem[] navItems) {
        this.navItems = navItems;
    }

    public int getDrawerShadow() {
        return drawerShadow;
    }

    public void setDrawerShadow(int drawerShadow) {
        this.drawerShadow = drawerShadow;
    }

    public int getDrawerOpenDesc() {
        return drawerOpenDesc;
    }

    public void setDrawerOpenDesc(int drawerOpenDesc) {
        this.drawerOpenDesc = drawerOpenDesc;
    }

    public int getDrawerCloseDesc() {
        return drawerCloseDesc;
    }

    public void setDrawerCloseDesc(int drawerCloseDesc) {
        this.drawerCloseDesc = drawerCloseDesc;
    }

    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    public void setBaseAdapter(BaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }
}
