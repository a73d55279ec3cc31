package com.welvivan.ladooo.dialogs.events;

import android.view.View;

// Interface to be implemented by Activities while using referral Dialogs
public interface ReferDialogEventListener {

    /**
     * Listener of the Facebook button's click event
     * @param v - the clicked view
     */
    void onFacebookButtonClicked(View v);


    /**
     * Listener of the Twitter button's click event
     * @param v - the clicked view
     */
    void onTwitterButtonClicked(View v);

    /**
     * Listener of the WhatsApp button's click event
     * @param v - the clicked view
     */
    void onWhatsAppButtonClicked(View v);

    /**
     * Listener of the Others button's click event
     * @param v - the clicked view
     */
    void onOthersButtonClicked(View v);
}
