package com.welvivan.ladooo.activity;

import android.support.v4.app.Fragment;

import com.welvivan.ladooo.fragment.ShareIssueFragment;

/**
 * Claims a missing referral reward (ladooo://claim).
 */
public class ShareIssueFragmentActivity extends SingleFragmentActivity {

    @Override
    protected Fragment newFragment() {
        return new ShareIssueFragment();
    }
}
