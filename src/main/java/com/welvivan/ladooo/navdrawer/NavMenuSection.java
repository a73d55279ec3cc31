/*
 * A drawer heading row that reports type 0, is never enabled and never updates the action bar
 * title, so only its id and label vary.
 */
package com.welvivan.ladooo.navdrawer;

/**
 * A drawer section heading: a label only, not clickable.
 */
public class NavMenuSection implements NavDrawerItem {

    /**
     * Matches the type 0 that NavDrawerItem gives to sections.
     */
    public static final int SECTION_TYPE = 0;

    private int id;
    private String label;

    public NavMenuSection(int id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getType() {
        return SECTION_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean updateActionBarTitle() {
        return false;
    }
}
