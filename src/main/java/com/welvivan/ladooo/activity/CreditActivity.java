package com.welvivan.ladooo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvivan.ladooo.fragment.CreditFragment;

import java.util.HashMap;

/**
 * The paid recharge: CreditFragment over the values RechargeFragment sends as extras (mobileNo,
 * amount, operator, circle, productId, redeemOption).
 */
public class CreditActivity extends SingleFragmentActivity {

    @Override
    protected Fragment newFragment() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                params.put(key, extras.get(key));
            }
        }
        return CreditFragment.newInstance(params);
    }
}
