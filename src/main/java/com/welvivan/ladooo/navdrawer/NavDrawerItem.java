package com.welvivan.ladooo.navdrawer;

/**
 * One row of the navigation drawer: a NavMenuItem (type 1) or a NavMenuSection (type 0).
 */
public interface NavDrawerItem {

    int getId();

    String getLabel();

    int getType();

    boolean isEnabled();

    boolean updateActionBarTitle();
}
