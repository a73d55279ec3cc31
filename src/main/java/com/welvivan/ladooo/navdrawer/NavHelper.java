/*
 * Routes an AppMessage, and the daily moments tied to it, to the screen or app that should open.
 * An open-priority string is split on "~". A single token names a target for loadBrowser:
 * "external", "facebook.share", "twitter.share", or anything else, which opens a custom in-app
 * screen. Two or more tokens send control to postApp, with the second token kept as the fallback
 * target. postApp launches the installed app by its store id and otherwise falls back to
 * loadBrowser. The daily moment handlers choose the action URL and priority, defaulting to the
 * message URL and "app~external". Depending on recorded progress, they update or claim the moment
 * through ServiceUtils before or instead of calling prioritize.
 */
package com.welvivan.ladooo.navdrawer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.LadoooUtils;
import com.welvivan.ladooo.fragment.FacebookShareFragment;
import com.welvivan.ladooo.model.FacebookShareInfoModel;
import com.welvivan.ladooo.notification.DefaultNotificationHelper;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.model.AppMessage;
import com.welvivan.model.AppMoment;
import com.welvivan.model.Moment;
import com.welvivan.model.UserMoment;

public class NavHelper implements PulsaFreeConstants {

    public static NavHelper navHelper=null;

    /**
     * Never stores what it creates, so unless navHelper is assigned elsewhere, each call returns a
     * new NavHelper. The class has no instance fields, so instances are interchangeable.
     */
    public static NavHelper getInstance(){
        if(navHelper==null)
            return (new NavHelper());
        else
            return (navHelper);
    }

    /**
     * Example: "app~external" splits into two tokens and goes to postApp with fallback "external";
     * "external" alone goes to loadBrowser. A trailing "~", as in "app~", is dropped by split,
     * leaving one token. This overload always passes TRUE for the daily-challenge flag and uses
     * the message's own URL.
     */
    public void prioritize(AppCompatActivity activity, AppMessage appMsg){
        String[] strings = appMsg.openPriority.split("~");
        if(strings.length<2){
            loadBrowser(activity,appMsg,appMsg.getUrl(),strings[0]);
        }else{
            postApp(activity,appMsg, strings[1], Boolean.TRUE);
        }
    }

    /**
     * Same split rule as the overload above, but the caller supplies the priority, the URL and the
     * daily-challenge flag.
     */
    public void prioritize(AppCompatActivity activity, String openPriority, String actionUrl, AppMessage appMsg, Boolean isDailyChallengeMoment){
        String[] strings = openPriority.split("~");
        if(strings.length<2){
            loadBrowser(activity,appMsg,actionUrl, strings[0]);
        }else{
            postApp(activity,appMsg,strings[1], isDailyChallengeMoment);
        }
    }

    public void loadBrowser(final AppCompatActivity activity,final AppMessage appMsg, final String actionURL, String openPriority) {
        // The comparisons ignore case, so "External" also matches. A null priority would throw
        // here.
        if(openPriority.equalsIgnoreCase("external")) {
            NavigationController.loadExternalBrowser(activity, actionURL);
        }else if(openPriority.equalsIgnoreCase("facebook.share")){
            // The message description fills both caption and description, and its image URL fills
            // both image and picture.
            FacebookShareInfoModel fbShareInfo = new FacebookShareInfoModel();
            fbShareInfo.setName(appMsg.getName());
            fbShareInfo.setCaption(appMsg.getDescription());
            fbShareInfo.setDescription(appMsg.getDescription());
            fbShareInfo.setLink(actionURL);
            fbShareInfo.setImage(appMsg.getImageUrl());
            fbShareInfo.setPicture(appMsg.getImageUrl());
            FacebookShareFragment fbShareFrag = FacebookShareFragment.newInstance(fbShareInfo,false,appMsg.getAppId());
            FragmentManager fragManager = activity.getSupportFragmentManager();
            // Replaces the activity's whole content area. commitAllowingStateLoss lets the commit
            // run even after the activity's state was saved, at the cost of the change being lost
            // if that state is restored.
            fragManager.beginTransaction()
                    .replace(android.R.id.content,fbShareFrag).commitAllowingStateLoss();
        }else if(openPriority.equalsIgnoreCase("twitter.share")) {
            // Tries the Twitter app first by pinning the intent's package. If that start throws,
            // for instance when the app is missing, it retries without a package so any handler
            // can open the link. Both attempts use getDescOnComplete, not actionURL.
            try {
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setPackage("com.twitter.android");
                shareIntent.setData(Uri.parse(appMsg.getDescOnComplete()));
                activity.startActivity(shareIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setData(Uri.parse(appMsg.getDescOnComplete()));
                activity.startActivity(shareIntent);
            }
        }
        else {
            // Any unrecognised priority, including an empty one, opens the custom in-app screen
            // with the action URL.
            openCustomScreen(activity,appMsg.getAppId(),actionURL);
        }
    }

    public void openCustomScreen(Activity activity,String appId,String url){
        String customUriString = String.format("ladooo://custom?appId=%s&url=%s",appId,url);
        Intent i = DefaultNotificationHelper.getHelper().getIntent(activity,customUriString);
        activity.startActivity(i);
    }

    /**
     * appStoreId doubles as the package name. The moment is updated with "click.open" only after a
     * successful launch of a daily-challenge app. Any exception during the check or launch, such
     * as a null launch intent when the package has no launcher activity, falls back to loadBrowser
     * with the given priority.
     */
    public void postApp(AppCompatActivity act, AppMessage appMsg, String open_priority, Boolean isDailyChallengeMoment){
        try {
            if (PulsaFreeUtils.isAppInstalled(act, appMsg.appStoreId)) {
                Intent in = act.getPackageManager().getLaunchIntentForPackage(appMsg.appStoreId);
                act.startActivity(in);
                if(isDailyChallengeMoment)
                    ServiceUtils.getInstance().updateMoment(act, "click.open", appMsg);
            } else {
                loadBrowser(act, appMsg, appMsg.getUrl(),open_priority);
            }
        }catch (Exception e){
            loadBrowser(act, appMsg, appMsg.getUrl(),open_priority);
        }
    }

    /**
     * A null package skips the install check and goes straight to a view intent on actUrl, which
     * also carries the URL as the "uri" extra. Only ActivityNotFoundException is caught, and it
     * retries the same view intent.
     */
    public void openAppScreen(Activity act,String app_packageName,String actUrl) {
        try{
            if(app_packageName != null && PulsaFreeUtils.isAppInstalled(act,app_packageName)){
                Intent in = act.getPackageManager().getLaunchIntentForPackage(app_packageName);
                act.startActivity(in);
            }else {
                Intent webOfferIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(actUrl));
                webOfferIntent.putExtra("uri",actUrl);
                act.startActivity(webOfferIntent);
            }
        }catch(ActivityNotFoundException e){
            Intent webOfferIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(actUrl));
            webOfferIntent.putExtra("uri",actUrl);
            act.startActivity(webOfferIntent);
        }
    }

    /**
     * If an app moment is loaded and today's "retention" entry exists for this message id, it is
     * reported with "0" before anything opens. Navigation happens whether or not that entry
     * exists.
     */
    public void handleDailyRetentionMoment(AppCompatActivity activity,Moment moment,AppMessage appMessage){
        AppMoment appMoment = LadoooContext.getInstance().getAppMoment();
        if(appMoment!=null) {
            UserMoment userMoment = appMoment.getCurrentDayUserMomentByName(appMessage.getId(),"retention");
            if(userMoment!=null) {
                ServiceUtils.getInstance().updateDailyMoment(activity,userMoment,"0");
            }
        }
        // Falls back to the message URL when the moment has none. The default "app~external"
        // means: launch the app, or else open the URL externally.
        String actUrl = moment.getActionUrl()==null?appMessage.getUrl():moment.getActionUrl();
        String openPriorty = moment.getAction()==null?"app~external":moment.getAction();
        prioritize(activity, openPriorty, actUrl, appMessage, Boolean.FALSE);
    }

    /**
     * For a plain moment, usage of the app is compared with the moment's data target. For a daily
     * data moment, today's "data" entry supplies both the package and the target. When either
     * lookup in the daily branch returns null, nothing opens at all.
     */
    public void handleDailyDataMoment(AppCompatActivity activity,Moment moment,AppMessage appMessage){
        String actUrl = moment.getActionUrl()==null?appMessage.getUrl():moment.getActionUrl();
        String openPriorty = moment.getAction()==null?"app~external":moment.getAction();
        if(!moment.isDailyDataMoment()) {
            Double dataUsage = LadoooUtils.getInstance().getDataUsage(activity, appMessage.getAppStoreId());
            // The comparison is inclusive. With a target of 50, usage 62.5 claims with the text
            // "62.5", and usage 30 enables the background service and opens the app instead.
            if (dataUsage >= moment.getDataTarget()) {
                ServiceUtils.getInstance().claimDailyMoment(activity, appMessage.getAppId(),actUrl, openPriorty, appMessage, null, String.valueOf(dataUsage));
            } else {
                LadoooUtils.getInstance().enableBackgroundService(activity);
                prioritize(activity, openPriorty, actUrl, appMessage, Boolean.FALSE);
            }
        }else{
            AppMoment appMoment = LadoooContext.getInstance().getAppMoment();
            if(appMoment!=null) {
                UserMoment userMoment = appMoment.getCurrentDayUserMomentByName(appMessage.getId(),"data");
                if(userMoment!=null) {
                    Double dataUsage = LadoooUtils.getInstance().getDataUsage(activity, userMoment.getAppStoreId());
                    if (dataUsage >= userMoment.getTargetData()) {
                        ServiceUtils.getInstance().claimDailyMoment(activity, appMessage.getAppId(), actUrl, openPriorty, appMessage, userMoment, String.valueOf(dataUsage));
                    } else {
                        LadoooUtils.getInstance().enableBackgroundService(activity);
                        prioritize(activity, openPriorty, actUrl, appMessage, Boolean.FALSE);
                    }
                }
            }
        }
    }
}
