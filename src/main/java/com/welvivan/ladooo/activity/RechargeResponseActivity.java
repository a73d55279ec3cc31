package com.welvivan.ladooo.activity;

import android.os.Bundle;

/**
 * The result of a recharge paid from the balance or of a voucher: the payment result screen,
 * shown for the "status" and "message" extras that CreditFragment and VoucherFragment send.
 */
public class RechargeResponseActivity extends PaymentFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateUI(getIntent().getStringExtra("status"), getIntent().getStringExtra("message"));
    }
}
