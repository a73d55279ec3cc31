package com.welvivan.ladooo.activity;

import android.support.v4.app.Fragment;

import com.welvivan.ladooo.fragment.FeaturedOfferFragment;

/**
 * The featured offer splash over the wall (request 20), for the offer in the "appId" extra.
 */
public class FeaturedOfferFragmentActivity extends SingleFragmentActivity {

    @Override
    protected Fragment newFragment() {
        return FeaturedOfferFragment.newInstance(getIntent().getStringExtra("appId"));
    }
}
