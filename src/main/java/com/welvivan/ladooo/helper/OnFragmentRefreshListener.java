package com.welvivan.ladooo.helper;

/**
 * Contains a callback for refreshing fragment content
 */
public interface OnFragmentRefreshListener {

    /**
     * Callback for when the fragment content should be refreshed.
     */
    void onRefreshListener();
}
