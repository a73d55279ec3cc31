package com.welvivan.ladooo.navdrawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.notification.CustomNotificationHelper;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.mitazo.Genie;

public class NavigationController implements PulsaFreeConstants {

    public static void openRate(Activity act, String rateUrl) {
        try {
            if (!rateUrl.startsWith("https://") && !rateUrl.startsWith("http://"))
                rateUrl = "http://" + rateUrl;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(rateUrl));
            act.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAppScreen(Activity activity, String actUrl) {
        try {
            Intent webOfferIntent = new Intent(Intent.ACTION_VIEW);
            webOfferIntent.setData(Uri.parse(actUrl));
            activity.startActivity(webOfferIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUriScreen(Context context,String uri){
        try {
            // The intent comes from CustomNotificationHelper, which resolves the in-app URI; any
            // failure is printed and ignored.
            Intent i = CustomNotificationHelper.getHelper().getIntent(context,uri);
            context.startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void openWalletScreen(Activity activity,boolean isFinished){

        // When the "show_html" flag in group "wallet_screen" is set, the configured "html_url"
        // opens in the custom screen; otherwise the recharge URI from getRechargeUrl is used.
        if(Genie.getInstance().getBooleanValue("wallet_screen","show_html",false)){
            String url = String.format("ladooo://custom?url=%s",Genie.getInstance().getStringValue("wallet_screen","html_url",null));
            openUriScreen(activity,url);
        }else{
            openUriScreen(activity,getRechargeUrl(activity));
        }
        // Finishing after the start removes the calling screen from the back stack, so back does
        // not return to it.
        if(isFinished)
            activity.finish();
    }

    public static String getRechargeUrl(Activity activity){

        return Genie.getInstance().getBooleanValue("ladooo", "display_paytm", false)?"ladooo://payTM"
                :"ladooo://recharge?action=topup";
    }

    public static void loadExternalBrowser(Activity act, String actUrl) {
        try {
            if (!actUrl.startsWith("https://") && !actUrl.startsWith("http://"))
                actUrl = "http://" + actUrl;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(actUrl));
            act.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPlayStore(WebView view,String packageUrl){
        // open the store link in a new activity, falling back to the web store in the WebView
        try {
            Intent playstore=new Intent(Intent.ACTION_VIEW);
            playstore.setData(Uri.parse(packageUrl));
            // Needs the WebView to sit in an Activity context. Otherwise the cast throws, the
            // exception is logged, and the web fallback below runs.
            Activity activity = (Activity)view.getContext();
            activity.startActivity(playstore);
            // Returning here skips the fallback once the store link has opened.
            return;
        }catch(Exception e){
            StatsWrapper.logException(e);
        }
        Uri param=Uri.parse(packageUrl);
        view.loadUrl("http://play.google.com/store/apps/"+param.getHost()+"?"+param.getQuery());
    }
}
