package com.welvivan.ladooo.activity;

import android.support.v4.app.Fragment;

import com.welvivan.ladooo.fragment.ProfileFragment;

/**
 * The profile questionnaire (ladooo://profile); also started for result 15 by the
 * wall and the recharge screens.
 */
public class ProfileActivity extends SingleFragmentActivity {

    @Override
    protected Fragment newFragment() {
        return new ProfileFragment();
    }
}
