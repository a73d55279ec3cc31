/*
 * Builds the home screen: a view pager of offer fragments under a sliding tab strip with badges,
 * plus a navigation drawer whose entries come from Genie lists. onCreate sets up the drawer, finds
 * the pager and tabs, and then calls updateUserStatus. That builds the wall only when a stored API
 * response exists, and it may start verification and profile screens whose results
 * onActivityResult handles. getBadgeList derives tab badges by comparing the current offer counts
 * with counts stored in LadoooContext, then writes the new counts back. The shouldRefresh flag is
 * set in onPause and cleared by the first build or refresh, so badges are recomputed at most once
 * per pause and resume.
 */
package com.welvivan.ladooo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.ViewPagerAdapter;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.ReferDialogHandler;
import com.welvivan.ladooo.fragment.OffersCompletedFragment;
import com.welvivan.ladooo.fragment.OffersFragment;
import com.welvivan.ladooo.fragment.OffersPendingFragment;
import com.welvivan.ladooo.helper.OnFragmentRefreshListener;
import com.welvivan.ladooo.navdrawer.NavDrawerActivityConfiguration;
import com.welvivan.ladooo.navdrawer.NavDrawerAdapter;
import com.welvivan.ladooo.navdrawer.NavDrawerItem;
import com.welvivan.ladooo.navdrawer.NavMenuItem;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.DialogUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.ladooo.views.CustomViewPager;
import com.welvivan.ladooo.views.SlidingTabLayout;
import com.welvivan.model.APIResponseMessage;
import com.mitazo.Genie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home activity showing the offer wall tabs and the navigation drawer,
 * and forwarding the Facebook refer callback to the offers fragment.
 */
public class HomeFragmentActivity extends AbstractFragmentActivity implements ReferDialogHandler.OnFbClicked,OnFragmentRefreshListener {
    /**
     * Looked up in onCreate after setNavConfiguration runs. loadOfferWall attaches the adapter to
     * it.
     */
    CustomViewPager mViewPager;
    SlidingTabLayout tabs;
    ViewPagerAdapter adapter;
    /**
     * Static so that onFbClicked can reach the first tab's fragment. It is replaced on each
     * loadOfferWall call and stays null until the wall is first built.
     */
    public static OffersFragment offersFragment;
    public static FragmentActivity homeAct=null;
    /**
     * Armed by a back press made with an empty back stack, so that the next press goes to the
     * default back handling.
     */
    private boolean backPressed = false;
    /**
     * Set to the offer wall title in onCreate and not changed elsewhere in this class.
     * onNavItemSelected compares tapped titles against it to choose which chain of branches runs.
     */
    private String mCurrentTitle;
    private int unreadCount;
    /**
     * Shared by loadOfferWall, refreshTabs and onPause. It starts true so that the first build
     * creates and attaches the adapter.
     */
    private Boolean shouldRefresh = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyThemeInner);
        // Any exception during setup is printed and reported through StatsWrapper, and the fields
        // after the failing step keep their defaults. refreshTabs checks adapter and tabs before
        // using them.
        try {
            setNavConfiguration();
            mViewPager = (CustomViewPager)findViewById(R.id.pagerOffers);
            tabs = (SlidingTabLayout)findViewById(R.id.tabs);
            homeAct=this;
            mCurrentTitle = getString(R.string.menu_offerwall);
            // The wall is built only if a stored API response exists; otherwise the pager never
            // gets an adapter.
            updateUserStatus();
        } catch (Exception e) {
            e.printStackTrace();
            StatsWrapper.logException(e);
        }

    }

    /**
     * Use to build offer wall
     */
    ArrayList<Fragment> fragments=new ArrayList<Fragment>();
    /**
     * Each call appends three new fragments to the shared fragments list and replaces
     * offersFragment. The adapter is built from that list only while shouldRefresh is true.
     */
    private void loadOfferWall(){
        try {
            //initilaize the fragment.
            offersFragment = new OffersFragment();

            //add fragment
            fragments.add(offersFragment);
            //add fragment
            fragments.add(new OffersPendingFragment());
            //add fragment
            fragments.add(new OffersCompletedFragment());
            //fetch the tabs array from genie
            List<String> tabs = Genie.getInstance().getList("offerwall_tabs", "offerwall_titles", Arrays.asList(getResources().getStringArray(R.array.offer_items)));
            //fetch the icons array
            List<Integer> iconIds = new ArrayList<Integer>();
            // Icons follow the fragment order (wall, pending, completed), and the tab title list
            // is paired with them by position.
            iconIds.add(R.drawable.ic_offerwall_selector);
            iconIds.add(R.drawable.ic_pending_selector);
            iconIds.add(R.drawable.ic_completed_selector);
            // shouldRefresh is true only before the first build. The adapter, offscreen limit and
            // tab view are set up once, and refreshTabs does nothing until onPause sets the flag
            // back to true.
            if(shouldRefresh) {
                shouldRefresh = false;
                // getBadgeList supplies the starting badges. As side effects it stores the current
                // offer counts in LadoooContext and may hide the tab strip.
                adapter = new ViewPagerAdapter(this, getSupportFragmentManager(), fragments, tabs, iconIds, getBadgeList());
                mViewPager.setAdapter(adapter);
                //keep the neighbouring pages loaded
                mViewPager.setOffscreenPageLimit(2);
                //set tabs distibution
                this.tabs.setDistributeEvenly(true);
                // Here this.tabs is the SlidingTabLayout field, because the plain name tabs in
                // this method refers to the local list of titles.
                this.tabs.setCustomTabView(R.layout.custom_tab, R.id.tab_text, R.id.tab_icon, R.id.tab_badge);
                // The pager is bound last, after the adapter, offscreen limit and custom tab view
                // are set, so the strip builds its tabs from the attached adapter.
                this.tabs.setViewPager(mViewPager);
            }
            // The flag is cleared even when the block above is skipped, so a later refreshTabs
            // call stays a no-op until the activity pauses.
            shouldRefresh=false;
            //clear the badge of a tab when it is selected
            this.tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    // A tab is updated only when its badge is nonzero: the badge is set to zero,
                    // the adapter is notified, and the strip is bound to the pager again to pick
                    // up the new count.
                    if(adapter.getBadges(position)!=0) {
                        //update the badge count of the tab when selected
                        adapter.updateBadgeCount(position, 0);
                        adapter.notifyDataSetChanged();
                        HomeFragmentActivity.this.tabs.setViewPager(mViewPager);
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        catch(Exception e){
            StatsWrapper.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * Loads the offer wall, starts the OTP verification if enabled and
     * checks the location permission.
     */
    private void updateUserStatus() {
        // A null response skips the wall build, the verification screen and the location check
        // entirely. getBadgeList loads the response again on its own.
        if (PulsaFreeUtils.loadAPIResponseMessage() != null) {
            try {
                loadOfferWall();
                if (PulsaFreeUtils.isOtpEnabled(HomeFragmentActivity.this)) {
                    Intent verifyIntent = new Intent(this, VerifyAuthFragmentActiivty.class);
                    // Request code 14 routes the verification result to the first branches of
                    // onActivityResult, where a cancel finishes this activity.
                    startActivityForResult(verifyIntent, 14);
                }
                //Check for location permission
                DeviceUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION,
                        Genie.getInstance().getStringValue("permission_dialog","app_location_permission_desc",getString(R.string.app_location_permission_desc)));
            } catch (Exception e) {
                e.printStackTrace();
                StatsWrapper.logException(e);
            }
        }
    }

    /**
     * Initialize NavMenu Configuration for Navigation.
     */
    @Override
    protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
        // Items and icons are fetched as parallel lists. Index i of each builds drawer item i, so
        // the icon list needs at least as many entries as the item list, or get(i) throws.
        List<String> menuItems = new ArrayList<String>(Genie.getInstance().getList("slide_menu","slide_menu_items",Arrays.asList(getResources().getStringArray(R.array.slidemenu_items))));
        List<String> menuIcons = new ArrayList<String>(Genie.getInstance().getList("slide_menu","slide_menu_icons",Arrays.asList(getResources().getStringArray(R.array.navmenu_icons))));
        NavDrawerItem[] menu = new NavDrawerItem[menuItems.size()];
        for(int i=0;i<menuItems.size();i++){
            // Each item receives its list position as its first argument and false for every item.
            menu[i] = NavMenuItem.create(i,menuItems.get(i),menuIcons.get(i),false, this);
        }
        // Bundles the main layout, drawer ids, shadow, open and close descriptions, the menu array
        // and an adapter over that same array, and returns them to the base class.
        NavDrawerActivityConfiguration navDrawerActivityConfiguration = new NavDrawerActivityConfiguration();
        navDrawerActivityConfiguration.setMainLayout(R.layout.fragment_home_slide_menu);
        navDrawerActivityConfiguration.setDrawerLayoutId(R.id.drawer_layout);
        navDrawerActivityConfiguration.setLeftDrawerId(R.id.left_drawer);
        navDrawerActivityConfiguration.setNavItems(menu);
        navDrawerActivityConfiguration.setDrawerShadow(R.drawable.drawer_shadow);
        navDrawerActivityConfiguration.setDrawerOpenDesc(R.string.drawer_open);
        navDrawerActivityConfiguration.setDrawerCloseDesc(R.string.drawer_close);
        navDrawerActivityConfiguration.setBaseAdapter(
                new NavDrawerAdapter(this, R.layout.navdrawer_item, menu)
        );
        return navDrawerActivityConfiguration;
    }

    /**
     * call when Navigation menu is selected
     */
    @Override
    protected void onNavItemSelected(String title) {
        // A null title is ignored. Titles are matched against Genie strings keyed per menu entry,
        // so a click matches only when the drawer label and the comparison string come from the
        // same key.
        if(title != null) {
            String url = null;
            // The map stays empty and is passed as the parameter set of every event logged here.
            HashMap<String, String> map = new HashMap<String, String>();
            // A title different from mCurrentTitle goes through the full destination chain. A
            // title equal to it goes to the else chain, where only the unhide and rate entries
            // act.
            if (!mCurrentTitle.equals(title)) {
                if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_offerwall",getString(R.string.menu_offerwall)))) {
                    StatsWrapper.logEvent(this, "menu.wall.click", map);
                    // Destinations held in url are custom-scheme URIs, opened together at the end
                    // through one ACTION_VIEW intent.
                    url = "ladooo://offer";
                } else if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_share",getString(R.string.menu_share)))) {
                    StatsWrapper.logEvent(this, "menu.invite.click", map);
                    url = "ladooo://share";
                } else if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_wallet",getString(R.string.menu_wallet)))) {
                    // The recharge URI comes from NavigationController rather than from a fixed
                    // string.
                    url = NavigationController.getRechargeUrl(this);
                    StatsWrapper.logEvent(this, "menu.topup.click", map);
                } else if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_history",getString(R.string.menu_history)))) {
                    url = "ladooo://history";
                    StatsWrapper.logEvent(this, "menu.history.click", map);
                } else if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_profile",getString(R.string.menu_profile)))) {
                    url = "ladooo://profile";
                    StatsWrapper.logEvent(this, "menu.profile.click", map);
                }  else if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_unhide",getString(R.string.menu_unhide)))) {
                    StatsWrapper.logEvent(this, "menu.unhide.click", map);
                    // The unhide, locale, rate, FAQ and privacy entries act directly and leave url
                    // null, so no intent is started for them.
                    ServiceUtils.getInstance().fetchHiddenOffers(this);
                } else if(title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_feeback",getString(R.string.menu_feedback)))){
                    StatsWrapper.logEvent(this, "menu.feedback.click", map);
                    url = "ladooo://feedback";
                } else if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_claim",getString(R.string.menu_claim)))) {
                    url = "ladooo://claim";
                    StatsWrapper.logEvent(this, "menu.share.reward.click", map);
                }else if(title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_locale",getString(R.string.menu_locale)))){
                    StatsWrapper.logEvent(this, "menu.locale.click", map);
                    DialogUtils.showLocaleDialog(this);
                }else if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_rate",getString(R.string.menu_rate)))) {
                    StatsWrapper.logEvent(this, "menu.rate.click", map);
                    // The rate address is the Genie string, looked up with the backend rate path
                    // as its last argument, with the device identifier appended.
                    NavigationController.openRate(this,
                            Genie.getInstance().getStringValue("rate_screen", "rate_url", PulsaFreeConstants.backendUrl() + "/rate?apiKey=") +
                                    DeviceUtils.getIdentifier(this));
                } else if(title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_faq",getString(R.string.menu_faq)))) {
                    StatsWrapper.logEvent(this, "menu.faq.click", map);
                    // The FAQ and privacy addresses are placed into the url query parameter of a
                    // custom-scheme URI with String.format, and NavigationController opens the
                    // result.
                    NavigationController.openUriScreen(this,
                            String.format("ladooo://custom?url=%s",
                                    Genie.getInstance().getStringValue("slide_menu_faq", "slide_menu_faq_url", "http://www.rewards.example/faq")));
                } else if (title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_privacy",getString(R.string.menu_privacy)))) {
                    StatsWrapper.logEvent(this, "menu.privacy.click", map);
                    NavigationController.openUriScreen(this,
                            String.format("ladooo://custom?url=%s",
                                    Genie.getInstance().getStringValue("slide_menu_privacy", "slide_menu_privacy_url", "http://www.rewards.example/privacy")));
                }
                // At most one intent is started, and a title that matches no entry starts nothing.
                if (url != null)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            }else if(title.equals(
                        Genie.getInstance().getStringValue("slide_menu","slide_menu_unhide",getString(R.string.menu_unhide)))){
                    StatsWrapper.logEvent(this, "menu.unhide.click", map);
                    ServiceUtils.getInstance().fetchHiddenOffers(this);
                }else if(title.equals(Genie.getInstance().getStringValue("slide_menu", "slide_menu_rate", getString(R.string.menu_rate)))){
                    StatsWrapper.logEvent(this, "menu.rate.click", map);
                    NavigationController.openRate(this,
                            Genie.getInstance().getStringValue("rate_screen", "rate_url", PulsaFreeConstants.backendUrl() + "/rate?apiKey=") +
                                    DeviceUtils.getIdentifier(this));
                }

        }
    }
    /**
     * Facebook Share Refer Button callBack
     * @param map share data passed on to the offers fragment
     */
    @Override
    public void onFbClicked(Map map) {
        // The share data is forwarded only after the wall has been built; before that the click is
        // dropped.
        if(offersFragment!=null){
            offersFragment.shareViaFacebook(map);
        }
    }
    /**
     * Fragment call back Refresh tab
     */
    @Override
    public void onRefreshListener() {
        // Passes through the same shouldRefresh gate as onResume, so a fragment request that
        // follows a resume refresh in the same cycle does nothing.
        refreshTabs();
    }

    /**
     * refresh the tabs while coming or resuming
     */
    private void refreshTabs(){
        //refresh the tabs bagde coount
        try {
            // The check on the shared flag makes this run at most once per reset of shouldRefresh
            // (on each pause), even though it is called from both onResume and the fragment callback.
            if (adapter != null && tabs != null && shouldRefresh) {
                // Cleared before recomputing so that a second caller in the same cycle skips the
                // work.
                shouldRefresh = false;
                // An empty list, returned when no response is stored, leaves every badge as it
                // was, but the adapter is still notified and the strip rebound.
                List<Integer> badges = getBadgeList();
                for (int i = 0; i < badges.size(); i++) {
                    // Badge i goes to tab i: 0 is the wall, 1 pending and 2 completed.
                    adapter.updateBadgeCount(i, badges.get(i));
                }
                adapter.notifyDataSetChanged();
                tabs.setViewPager(mViewPager);
            }
        }
        catch(Exception e){
           e.printStackTrace();
        }
    }

    /**
     * Computes the badge count of each tab from the offers added since the last stored counts
     * @return badge counts for the offer wall, pending and completed tabs
     */
    private List<Integer> getBadgeList(){
        // Stays empty if no response is stored or if anything throws before the three adds at the
        // end.
        List<Integer> badges= new ArrayList<>();
        try {
            APIResponseMessage message = PulsaFreeUtils.loadAPIResponseMessage();
            if (message != null) {
                // All three counts are drawn from the same app map values, and the wall count also
                // takes this activity as context.
                int selectedOffers = CollectionUtils.getSelectedApps(this,message.getUserMessage().getAppMap().values()).size();
                int pendingOffers=CollectionUtils.getPendingApps(message.getUserMessage().getAppMap().values()).size();
                int completedOffers=CollectionUtils.getCompletedApps(message.getUserMessage().getAppMap().values()).size();
                // A new user with no pending offers gets no tab strip; any other case shows it.
                if(pendingOffers==0&&message.getUserMessage().isIsnewUser())
                    tabs.setVisibility(View.GONE);
                else tabs.setVisibility(View.VISIBLE);
                //clear the stored referral share code once an offer is completed
                if(completedOffers>0)
                    LadoooContext.getInstance().setReferralShareCode(null);
                // Stored counts are keyed offerwall, pending and completed. A null map is replaced
                // with an empty one, so every badge then equals the full current count.
                Map<String, Integer> mapCount = LadoooContext.getInstance().getOfferStatus();
                if(mapCount ==null){
                    mapCount= new HashMap<>();
                }
                // A missing key counts as zero stored offers.
                int wallCountStored = !mapCount.isEmpty() && mapCount.containsKey("offerwall") ? mapCount.get("offerwall") : 0;
                int pendingWallCountStored = !mapCount.isEmpty() && mapCount.containsKey("pending") ? mapCount.get("pending") : 0;
                int completedWallCountStored = !mapCount.isEmpty() && mapCount.containsKey("completed") ? mapCount.get("completed") : 0;
                // Each badge is the current count minus the stored count. Example: 12 wall offers
                // now against 9 stored gives a badge of 3, and 12 is stored for next time.
                int badgeCountOffer=selectedOffers-wallCountStored;
                int badgeCountPending=pendingOffers-pendingWallCountStored;
                int badgeCountCompleted=completedOffers-completedWallCountStored;
                // A current count of zero is not written, so that key keeps its previously stored
                // value.
                if(selectedOffers!=0)
                    mapCount.put("offerwall",selectedOffers);
                if(pendingOffers!=0)
                    mapCount.put("pending",pendingOffers);
                if(completedOffers!=0)
                    mapCount.put("completed",completedOffers);
                // Because the counts are written back, a second call with unchanged offers yields
                // badges of 0, 0 and 0.
                LadoooContext.getInstance().setOfferStatus(mapCount);
                // Added in tab order: wall, pending, completed.
                badges.add(badgeCountOffer);
                badges.add(badgeCountPending);
                badges.add(badgeCountCompleted);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return badges;
    }

    /**
     * Handles the results of the OTP verification and profile screens
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // Request 14 is the verification screen started in updateUserStatus. Its result
            // carries a verify boolean, which reads as false when absent.
            if (requestCode==14 && resultCode == RESULT_OK) {
                boolean isVerified = data.getBooleanExtra("verify", false);
                Log.v("@@@@","Is Verified: OnResult"+isVerified);
                if (isVerified) {
                    LadoooContext.getInstance().setLoginVerified(true);
                    APIResponseMessage message = PulsaFreeUtils.loadAPIResponseMessage();
                    // The profile screen opens only when all of these hold: verified, response
                    // stored, profile not yet completed, profiles enabled in the response, and the
                    // Genie enable_profile flag true.
                    if(message!=null&&!LadoooContext.getInstance().isProfileCompleted()&&message.getUserMessage().isProfileEnabled()
                            &&Genie.getInstance().getBooleanValue("offer_screen","enable_profile",false)){
                        Intent profileIntent = new Intent(HomeFragmentActivity.this,ProfileActivity.class);
                        startActivityForResult(profileIntent, 15);
                    }
                } else {
                    LadoooContext.getInstance().setLoginVerified(false);
                }
                // The contacts screen opens after a verification result whether or not it
                // succeeded, as long as the onboarding flag is on.
                if(Genie.getInstance().getBooleanValue("onboarding_screen","enable_contacts",false))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("ladooo://contacts")));
            } else if(requestCode==14&&resultCode ==RESULT_CANCELED){
                // Cancelling verification closes the home screen.
                finish();
            }
            else if (requestCode==15&&resultCode == RESULT_OK) {
                // Request 15 is the profile screen. A false verify extra or a cancel both finish
                // this activity and mark the profile as incomplete.
                boolean isVerified = data.getBooleanExtra("verify", false);
                Log.v("@@@@","Is Verified: OnResult"+isVerified);
                if (isVerified) {
                    LadoooContext.getInstance().setProfileCompleted(true);
                } else {
                    finish();
                    LadoooContext.getInstance().setProfileCompleted(false);
                }
            } else if(requestCode==15&&resultCode ==RESULT_CANCELED){
                finish();
                LadoooContext.getInstance().setProfileCompleted(false);
            }else if(requestCode== 20&&resultCode ==RESULT_CANCELED){
                // A cancelled result for request code 20 also finishes this activity.
                finish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            StatsWrapper.logException(e);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // the tabs' badges are refreshed once when the wall comes back
        shouldRefresh = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onPause has set shouldRefresh, so badges are recomputed once on each return.
        // On the first resume, loadOfferWall has already cleared the flag, or the adapter is still
        // null, so nothing happens.
        refreshTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Trace: with an empty back stack, the first press only arms backPressed and shows a
        // toast, and the second press reaches super.onBackPressed. With one or more back stack
        // entries, the press goes straight to super and disarms the flag.
        if((backPressed==true) || getSupportFragmentManager().getBackStackEntryCount() > 1){
            super.onBackPressed();
            backPressed=false;
        }
        else if(getSupportFragmentManager().getBackStackEntryCount() == 1){
            super.onBackPressed();
            backPressed=false;
        }
        else{
            backPressed=true;
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.back_press1), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 133 is handled; any other code leaves the switch without action.
            case 133:
                // When the single result is not a grant, the denial is logged and
                // isPermissionGranted is called again with the same description text.
                if (grantResults.length == 1&&grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    StatsWrapper.logEvent(this,"denied_location");
                    DeviceUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION,
                            Genie.getInstance().getStringValue("permission_dialog","app_location_permission_desc",getString(R.string.app_location_permission_desc)));
                }
                return;
        }
    }
}
