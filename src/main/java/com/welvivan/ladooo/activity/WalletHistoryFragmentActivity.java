package com.welvivan.ladooo.activity;

import android.support.v4.app.Fragment;

import com.welvivan.ladooo.fragment.WalletHistoryFragment;

/**
 * The wallet history (ladooo://history).
 */
public class WalletHistoryFragmentActivity extends SingleFragmentActivity {

    @Override
    protected Fragment newFragment() {
        return new WalletHistoryFragment();
    }
}
