/*
 * Shows one offer on its own screen. onCreate sets up the toolbar from the cached API response,
 * may send the user to verification (request 444), and then calls loadOffer. loadOffer gets the
 * offer id and adds the fragment that getSelectedFragment picks from the offer's ad type and
 * completion status. A missing response shows an error toast and closes the screen, and an unknown
 * offer id opens the offer list instead. The verification result sets the shared login-verified
 * flag in LadoooContext, or closes the screen if the user cancelled.
 */
package com.welvivan.ladooo.activity;

import com.welvivan.ladooo.adapter.OfferItemsViewPagerAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.fragment.MainFragment;
import com.welvivan.ladooo.fragment.OfferAdCpsFragment;
import com.welvivan.ladooo.fragment.OfferCustomPagerItemFragment;
import com.welvivan.ladooo.fragment.OfferItemResultFragment;
import com.welvivan.ladooo.fragment.OffersAdAppPagerItemFragment;
import com.welvivan.ladooo.fragment.OffersAdFbPagerItemFragment;
import com.welvivan.ladooo.fragment.OffersAdQuizPagerItemFragment;
import com.welvivan.ladooo.fragment.OffersAdVideoPagerItemFragment;
import com.welvivan.ladooo.lab.ConfigHolder;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;

public class OfferItemsPagerActivity extends MainFragmentActivity {

    /**
     * Records that the first back press on a featured offer has already shown the hint toast; it
     * is cleared again once the screen finishes.
     */
    private boolean backPressed=false;
    /**
     * Holds the most recently created instance; it is assigned in onCreate and never cleared in
     * this class.
     */
    public static FragmentActivity offersAct=null;
    public  static boolean enablePager =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyThemeInner);
        setContentView(R.layout.fragment_container);

        // Any exception during setup is logged and swallowed, so the activity stays open even if
        // no offer fragment was added.
        try {
            offersAct=this;
            Toolbar toolBar = getCToolBar(this);
            APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
            if (responseMessage!=null) {
                updateActionBar(toolBar, true, responseMessage.getUserMessage());
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(true);
                }
            }
            loadOffer();
        } catch (Exception e) {
            StatsWrapper.logException(e);
            e.printStackTrace();
        }
    }

    private void loadOffer() {
        try {
            // Because && binds tighter than ||, verification starts when the experiment exists and
            // login is unverified, or whenever there is no auth at all, whatever the experiment
            // says. The fragment is still loaded below, and the result comes back as request 444
            // in onActivityResult.
            if(ConfigHolder.getInstance().getConfigMessage().getExperiment("mobile.verify.pager", null)!=null && !LadoooContext.getInstance().getLoginVerified() || DataUtils.getAuth(this)==null) {
                startActivityForResult(new Intent(getApplicationContext(), VerifyAuthFragmentActiivty.class), 444);
            }
            // onCreate already runs on the UI thread, so runOnUiThread runs this block at once
            // instead of posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // A fragment is built only when none is found in the fragment container;
                        // otherwise the screen is left as it is.
                        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {

                            String appId = null;

                            // the offer id comes from a deep-link uri if present, otherwise from the extras
                            Uri uri = null;
                            if (getIntent().hasExtra("uri") && getIntent().getExtras().getString("uri") != null)
                                uri = Uri.parse(getIntent().getExtras().getString("uri"));
                            if (uri != null && uri.getQueryParameter("appId") != null)
                                appId = uri.getQueryParameter("appId");
                            else
                                appId = getIntent().getStringExtra("appId");
                            // Defaults to -1 when the caller passes no position.
                            int pagerStartPosition = getIntent().getIntExtra("item_position", -1);

                            APIResponseMessage apiResponse	= PulsaFreeUtils.loadAPIResponseMessage();
                            if (apiResponse==null || apiResponse.getUserMessage()==null){
                                Toast.makeText(getApplicationContext(), getString(R.string.app_error_txt), Toast.LENGTH_LONG).show();
                                finish();
                            }else {
                                AppMessage offer = apiResponse.getUserMessage().getAppMap().get(appId);
                                if (offer == null) {
                                    // An id that is not in the cached app map sends the user to
                                    // the offer list instead of showing an empty screen.
                                    NavigationController.openAppScreen(OfferItemsPagerActivity.this, "ladooo://offer");
                                    finish();
                                } else {
                                    // "Next" counts in the pager's own list, so start from the offer's place there
                                    pagerStartPosition = new OfferItemsViewPagerAdapter(OfferItemsPagerActivity.this, fragmentManager,
                                            apiResponse.getUserMessage().getAppMap()).getPosition(offer);
                                    Fragment newFragment = getSelectedFragment(apiResponse, appId, pagerStartPosition);
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    // commitAllowingStateLoss lets the add go through even after
                                    // the activity state has been saved, instead of throwing
                                    // IllegalStateException; the cost is that the transaction may
                                    // be lost on restore.
                                    ft.add(R.id.fragment_container, newFragment).commitAllowingStateLoss();
                                }
                            }
                        }
                    } catch (IllegalStateException e) {
                        StatsWrapper.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            StatsWrapper.logException(e);
        }

    }

    /**
     * Ad types are compared case-insensitively, while the appStatus check is case-sensitive
     * against "complete". For image, cps/coupon, facebook.share/upload, video and custom offers, a
     * completed offer gets OfferItemResultFragment instead of its usual fragment. App-like types
     * never go through the completion check.
     */
    final Fragment getSelectedFragment(APIResponseMessage responseMessage, String appId, int position){
        MainFragment fragment = null;
        AppMessage offer = responseMessage.getUserMessage().getAppMap().get(appId);
        if(offer!= null && offer.adType.equalsIgnoreCase("image")) {
            if (offer.params.get("appStatus") != null
                    && offer.params.get("appStatus").equals(
                    "complete")) {
                fragment = OfferItemResultFragment.newInstance(position, offer.appId);
                return fragment;
            }
            fragment = OffersAdQuizPagerItemFragment.newInstance(position, offer.appId);
        }else if (offer!= null && (offer.adType.equalsIgnoreCase("app") || offer.getAdType().equalsIgnoreCase("refer") || offer.getAdType().equalsIgnoreCase("twitter.share") || offer.getAdType().equalsIgnoreCase("profile"))) {
            fragment = OffersAdAppPagerItemFragment.newInstance(position, offer.appId);
        } else if (offer!= null && (offer.adType.equalsIgnoreCase("cps") || offer.adType.equalsIgnoreCase("coupon"))) {
            if (offer.params.get("appStatus") != null
                    && offer.params.get("appStatus").equals(
                    "complete")) {
                fragment  = OfferItemResultFragment.newInstance(position, offer.appId);
                return  fragment;
            }

            fragment = OfferAdCpsFragment.newInstance(position, offer.appId);
        } else if (offer!= null && (offer.adType.equalsIgnoreCase("facebook.share") || offer.adType.equalsIgnoreCase("facebook.upload"))) {
            if (offer.params.get("appStatus") != null
                    && offer.params.get("appStatus").equals(
                    "complete")) {
                fragment  = OfferItemResultFragment.newInstance(position, offer.appId);
                return  fragment;
            }

            fragment = OffersAdFbPagerItemFragment.newInstance(position, offer.appId);
        } else if (offer!= null && offer.adType.equalsIgnoreCase("video")) {
            if (offer.params.get("appStatus") != null
                    && offer.params.get("appStatus").equals(
                    "complete")) {
                fragment  = OfferItemResultFragment.newInstance(position, offer.appId);
                return  fragment;
            }

            fragment = OffersAdVideoPagerItemFragment.newInstance(position, offer.appId);
        } else if (offer!= null && offer.adType.equalsIgnoreCase("custom")) {
            if (offer.params.get("appStatus") != null
                    && offer.params.get("appStatus").equals(
                    "complete")) {
                fragment  = OfferItemResultFragment.newInstance(position, offer.appId);
                return  fragment;
            }
            fragment = OfferCustomPagerItemFragment.newInstance(position, offer.appId);
        }
        // An ad type that no branch matches falls back to the app fragment.
        if(fragment==null)
            fragment = OffersAdAppPagerItemFragment.newInstance(position, offer.appId);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        try {
            final APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
            // If the screen was opened as a featured offer and the cached response no longer has a
            // featured offer, back opens the home screen and then closes this one.
            if (responseMessage != null &&
                    responseMessage.getFeaturedOffer() == null
                    && this.getIntent().getBooleanExtra("featured_offer", false)){
                Intent outIntent = new Intent(this, HomeFragmentActivity.class);
                startActivity(outIntent);
                super.onBackPressed();
            } else if (!backPressed && getSupportFragmentManager().getBackStackEntryCount() <= 0 && this.getIntent().getBooleanExtra("featured_offer", false)) {
                // first press only shows a hint, the next one closes the screen
                backPressed = true;
                Toast.makeText(getApplicationContext(), getString(R.string.back_press1), Toast.LENGTH_SHORT).show();
            } else {
                finish();
                backPressed = false;
            }
        } catch (Exception e) {
            StatsWrapper.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up button follows the same back-press logic, and the call then still
                // falls through to super.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // A RESULT_OK sets the login-verified flag from the "verify" extra, which counts as
            // false if absent. A cancel closes the offer screen, and any other result code leaves
            // everything unchanged.
            if (requestCode == 444 && resultCode == RESULT_OK) {
                boolean verify = intent.getBooleanExtra("verify", false);
                Log.v("@@@@", "Is Verified: OnResult" + verify);
                if(verify) {
                    LadoooContext.getInstance().setLoginVerified(true);
                }else{
                    LadoooContext.getInstance().setLoginVerified(false);
                }
            }else if(requestCode == 444 && resultCode == RESULT_CANCELED ){
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
            StatsWrapper.logException(e);
        }
    }

}
