/*
 * Fetches the user's redemption options from the recharge service and builds the wallet screen's
 * tabs from them. onCreate sets up the toolbar and finds the views, then initialize sends a signed
 * request. Its callback stores the returned model and redeem options and calls displayUI.
 * displayUI maps each recharge type name to a fragment for a ViewPager with sliding tabs, chooses
 * the starting page, and may launch verification and profile screens. onActivityResult then keeps
 * this screen open or closes it based on their results. onDestroy cancels the callback and then
 * drops it.
 */
package com.welvivan.ladooo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.ViewPagerAdapter;
import com.welvivan.ladooo.callback.CCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.fragment.PayPalFragment;
import com.welvivan.ladooo.fragment.RechargeFragment;
import com.welvivan.ladooo.fragment.VoucherFragment;
import com.welvivan.ladooo.recharge.RechargeModel;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.views.AnimationView;
import com.welvivan.ladooo.views.CustomViewPager;
import com.welvivan.ladooo.views.SlidingTabLayout;
import com.welvivan.model.APIResponseMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalletFragmentActivity extends MainFragmentActivity {

    AnimationView animationView;
    private CustomViewPager mViewPager;
    private SlidingTabLayout tabs;

    /**
     * The loader is hidden on both success and failure. On success the model is written through
     * PulsaFreeUtils, and its redemption list is stored in RechargeContext before displayUI builds
     * the tabs.
     */
    CCallback<RechargeModel> topupCallback = new CCallback<> (new Callback<RechargeModel>() {
        @Override
        public void success(RechargeModel rechargeModel, Response response) {

            animationView.setVisibility(View.GONE);

            PulsaFreeUtils.writeRechargeModel(rechargeModel);

            List<RedeemOptions> redeemOptions = rechargeModel.getRedemptions();
            RechargeContext.getInstance().setRedeemOptionsList(redeemOptions);
            displayUI(rechargeModel);
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            animationView.setVisibility(View.GONE);
            // The dialog shows the text between the first and second colons of the error's
            // localized message. For example, "a: b: c" splits into "a", " b" and " c", and " b"
            // is shown; a message without a colon is shown whole.
            DialogFactory.getInstance().showErrorDialog(WalletFragmentActivity.this, PulsaFreeUtils.getErrorText(WalletFragmentActivity.this, retrofitError));

        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyThemeInner);
        setContentView(R.layout.activity_recharge);

        Toolbar cToolBar = getCToolBar(this);
        if (cToolBar != null) {
            cToolBar.findViewById(R.id.btn_ab_wallet).setEnabled(false);
        }
        APIResponseMessage msg = PulsaFreeUtils.loadAPIResponseMessage();
        if (msg != null) {
            updateActionBar(cToolBar, true, msg.userMessage);
        }


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        mViewPager = (CustomViewPager) findViewById(R.id.pagerRecharge);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        animationView = (AnimationView) findViewById(R.id.gif1);

        // Runs after the views are looked up, because the callback uses animationView and
        // displayUI uses mViewPager and tabs.
        initialize();

    }

    private void initialize() {
        try {

            StatsWrapper.logScreen(this, "RechargeNew", new HashMap<String, String>());

            // The loader animation is set before the request is sent; the callback hides it
            // whichever way the request ends.
            animationView.setMovieResource(R.drawable.loader_img);

            String country = PulsaFreeUtils.getCountryCode(this);
            // The same timestamp is passed to getSecretKey and sent with the request, so the key
            // and the timestamp come from one value.
            String timestamp = String.valueOf(System.currentTimeMillis());

            getRechargeService().getRedemption(country, PulsaFreeUtils.getBalanceAsString(),
                    DeviceUtils.getIdentifier(this),
                    PulsaFreeUtils.getSecretKey(this, timestamp), timestamp, topupCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per successful response, on the callback. Errors while building the pager or tabs
     * are only printed.
     */
    final void displayUI(RechargeModel rechargeModel) {
        try {
            ArrayList<Fragment> itemList = new ArrayList<>();

            List<String> tabs = new ArrayList<>();

            RechargeFragment topUpFragment = new RechargeFragment();
            VoucherFragment voucherFragment = new VoucherFragment();
            PayPalFragment payPalFragment = new PayPalFragment();

            // Recharge and transfers share one RechargeFragment, which is added at most once.
            // A type name is appended to tabs only when it added a page, so the titles line up
            // with itemList. For example, "Recharge", "Transfers" and "Buy Vouchers" give two
            // fragments titled "Recharge" and "Buy Vouchers".
            for (String rechargeTypes : rechargeModel.getRechargeTypes()) {
                int pages = itemList.size();
                if ((rechargeTypes.equalsIgnoreCase("recharge") ||
                        rechargeTypes.equalsIgnoreCase("transfers")) && !itemList.contains
                        (topUpFragment)) {
                    itemList.add(topUpFragment);
                } else if (rechargeTypes.equalsIgnoreCase("Buy Vouchers")) {
                    itemList.add(voucherFragment);
                } else if (rechargeTypes.equalsIgnoreCase("paypal")) {
                    itemList.add(payPalFragment);
                }
                if (itemList.size() > pages)
                    tabs.add(rechargeTypes);
            }

            // Exactly two icon selectors are supplied, topup then voucher, however many tabs were
            // built.
            List<Integer> tabsNormalImagePath = new ArrayList<>();
            tabsNormalImagePath.add(R.drawable.topup_tab_selector);
            tabsNormalImagePath.add(R.drawable.voucher_tab_selector);

            ViewPagerAdapter adapter = new
                    ViewPagerAdapter(this,getSupportFragmentManager(), itemList,
                    tabs, tabsNormalImagePath);
            mViewPager.setAdapter(adapter);
            // Keeps two pages on each side of the current one, so with up to three pages none are
            // recreated when the user switches tabs.
            mViewPager.setOffscreenPageLimit(2);
            this.tabs.setDistributeEvenly(true);
            this.tabs.setVisible(false);
            this.tabs.setCustomTabView(R.layout.custom_tab, R.id.tab_text, R.id.tab_icon);
            this.tabs.setResourceId(R.drawable.recharge_tab_selector);
            this.tabs.setTextSize(16);
            this.tabs.setTextColor(getResources().getColorStateList(R.drawable.recharge_tab_text_selector));
            this.tabs.setViewPager(mViewPager);

            Uri uri = null;
            if (getIntent().hasExtra("uri")) {
                if (getIntent().getExtras().getString("uri") != null)
                    uri = Uri.parse(getIntent().getExtras().getString("uri"));
            }
            // A "uri" extra whose action query parameter equals "dth" in any case, such as
            // "?action=DTH", opens page 1. A missing extra, a null string or any other action
            // opens page 0.
            if (uri != null && uri.getQueryParameter("action") != null &&
                    uri.getQueryParameter("action").equalsIgnoreCase("dth")) {
                mViewPager.setCurrentItem(1);
            } else {
                mViewPager.setCurrentItem(0);
            }

	        /*OTP Implementation*/
            if (PulsaFreeUtils.isOtpEnabledForRecharge(this)) {
                startActivityForResult(new Intent(getApplicationContext(),
                        VerifyAuthFragmentActiivty.class), 14);
            }

            if (PulsaFreeUtils.isProfileEnabled(this)) {
                StatsWrapper.logEvent(this, "recharge.profile", new HashMap<String, String>());
                startActivityForResult(new Intent(this, ProfileActivity.class),
                        15);

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelled before the field is cleared; after onDestroy the field is null.
        if (topupCallback != null) {
            topupCallback.cancel();
        }
        topupCallback = null;
    }

    @Override
    protected  void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 14: phone number verification, 15: profile completion
            if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    // RESULT_OK without a true "verify" extra counts as unverified: the screen
                    // finishes and the login-verified flag is cleared.
                    boolean isVerified = data.getBooleanExtra("verify", false);
                    Log.v("@@@@", "Is Verified: OnResult" + isVerified);
                    if (isVerified) {
                        LadoooContext.getInstance().setLoginVerified(true);
                    } else {
                        finish();
                        LadoooContext.getInstance().setLoginVerified(false);
                    }
                } else {
                    // A non-OK verification result closes this screen but leaves the
                    // login-verified flag as it was.
                    finish();
                }
            } else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    boolean isVerified = data.getBooleanExtra("verify", false);
                    Log.v("@@@@", "Is Verified: OnResult" + isVerified);
                    if (isVerified) {
                        LadoooContext.getInstance().setProfileCompleted(true);
                    } else {
                        finish();
                        LadoooContext.getInstance().setProfileCompleted(false);
                    }
                } else {
                    // Any non-OK profile result closes the screen and marks the profile
                    // incomplete, unlike the verification branch, which leaves its flag unchanged.
                    finish();
                    LadoooContext.getInstance().setProfileCompleted(false);
                }
            }
        }catch (Exception ex){
            // Exceptions raised while handling a result are printed and also reported through
            // StatsWrapper.logException.
            ex.printStackTrace();
            StatsWrapper.logException(ex);
        }

    }
}
