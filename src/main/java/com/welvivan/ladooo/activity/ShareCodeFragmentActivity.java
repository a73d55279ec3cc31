package com.welvivan.ladooo.activity;

import android.support.v4.app.Fragment;

import com.welvivan.ladooo.fragment.ReferralFragment;

/**
 * The share code screen (ladooo://share), also the fallback when a share app can't be opened.
 */
public class ShareCodeFragmentActivity extends SingleFragmentActivity {

    @Override
    protected Fragment newFragment() {
        return new ReferralFragment();
    }
}
