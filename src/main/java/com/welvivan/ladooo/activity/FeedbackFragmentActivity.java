package com.welvivan.ladooo.activity;

import android.support.v4.app.Fragment;

import com.welvivan.ladooo.fragment.FeedbackFragment;

/**
 * The feedback page (ladooo://feedback); the fragment reads the "uri" extra.
 */
public class FeedbackFragmentActivity extends SingleFragmentActivity {

    @Override
    protected Fragment newFragment() {
        return new FeedbackFragment();
    }
}
