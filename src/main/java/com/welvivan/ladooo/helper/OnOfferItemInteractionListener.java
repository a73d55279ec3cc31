package com.welvivan.ladooo.helper;

/**
 * Contains callbacks for button clicks in offer views
 */
public interface OnOfferItemInteractionListener {

    /**
     * Callback for when an item has been selected.
     */
    void onOfferInteraction(int position);
}
