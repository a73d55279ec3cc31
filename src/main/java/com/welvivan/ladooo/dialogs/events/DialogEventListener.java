package com.welvivan.ladooo.dialogs.events;

import android.view.View;

// Interface to be implemented by Activities while using DialogWithButton Dialogs
public interface DialogEventListener {

    /**
     * Listener of the positive button's click event
     * @param v - the clicked view
     */
    void onPositiveButtonClicked(View v);


    /**
     * Listener of the negative button's click event
     * @param v - the clicked view
     */
    void onNegativeButtonClicked(View v);
}
