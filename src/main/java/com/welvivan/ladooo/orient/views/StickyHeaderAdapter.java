package com.welvivan.ladooo.orient.views;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Contract between the sticky header decoration and the adapter that provides the data.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /**
     * Returns true if this item is the first in its section/header.
     */
    boolean isHeaderSection(int position);

    /**
     * Returns a ViewHolder for the given section/header.
     */
    T onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Update the view to reflect the header for the given position.
     */
    void onBindHeaderViewHolder(T holder, int position);
}
