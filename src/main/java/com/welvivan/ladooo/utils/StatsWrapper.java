/*
 * Reports app events and screen views to EventHelper and a Google Analytics Tracker, and handled
 * exceptions to Crittercism. The public logEvent and logScreen methods post a runnable to a
 * Handler, and the runnable calls the matching Async method, which first passes the name and
 * params to EventHelper.sendEvents and then sends the analytics hit. Event hits are filtered by
 * ga_level values from the event list held by LadoooContext. start and end report an activity's
 * start and stop to Google Analytics, with start also initializing Crittercism under the device
 * identifier.
 */
package com.welvivan.ladooo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvivan.ladooo.PulsaFreeApplication;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.db.LadoooContext;
import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsWrapper implements PulsaFreeConstants {

    /**
     * Wraps the map as {"data": {...}}, e.g. {"k":"v"} becomes {"data":{"k":"v"}}, and prints it
     * to standard output; a non-String key fails the cast in the loop with a ClassCastException.
     */
    public static JSONObject convertMapToJson(Map eventParams) throws JSONException
    {

        JSONObject data = new JSONObject();
        JSONObject finalJson = new JSONObject();

        for(String key : (Set<String>) eventParams.keySet()) {

            data.accumulate(key, eventParams.get(key));
        }

        finalJson.accumulate("data",data);

        System.out.println("JSON : "+finalJson.toString());
        return finalJson;
    }

    public static void logEvent(final Context context,final String eventName){
        try{
            // new Handler() binds to the calling thread's Looper; on a thread without one the
            // constructor throws, the exception is printed and nothing is logged.
            final Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Map<String,String> eventParams  = new HashMap<String,String>();
                    logEventsAsync(context, eventName,eventParams);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public static void logEvent(final Context context,final String eventName,final Map<String,String> eventParams){
        try{
            // Uses the main Looper, so this overload works from any thread and logEventsAsync runs
            // on the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    logEventsAsync(context, eventName,eventParams);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the calling thread; EventHelper receives every event before the level filter is
     * applied.
     */
    public static void logEventsAsync(Context context,final String eventName,final Map<String,String> eventParams){
        try{

            EventHelper.sendEvents(context, eventName, eventParams);
            // When no event list is loaded these defaults make the check below 0 >= -1, so the hit
            // is always sent.
            int currentEventLevel =0,currentAppLevel= -1;
            Map<String, ?> eventList = LadoooContext.getInstance().getEventList();

            if(eventList != null && eventList.get("events")!=null)
            {
                // An event name missing from "events" yields null and the next lines throw a
                // NullPointerException, which is caught, so no hit is sent although EventHelper
                // already got the event.
                Map<String,?> currentEvent = (Map<String,String>)((Map<String,?>)eventList.get("events")).get(eventName);
                // Levels are read as Double and truncated; e.g. app level 2.0 with event level 1.0
                // sends nothing, while event level 3.0 is sent.
                currentAppLevel =((Double)eventList.get("ga_level")).intValue();
                currentEventLevel = ((Double)currentEvent.get("ga_level")).intValue();
            } else
                currentEventLevel = 0;

            // only report to analytics when the event's level reaches the app's configured level
            if(currentEventLevel >= currentAppLevel)
            {
                Tracker tracker = ((PulsaFreeApplication)context.getApplicationContext()).getDefaultTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(eventName)
                        .setAll(eventParams)
                        .build());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void logScreen(final Activity activity,final String screenName){
        try{
            // Same Looper rule as logEvent, but failures here are dropped without printing.
            final Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Map<String,String> eventParams  = new HashMap<String,String>();
                    logScreenAsync(activity, screenName,eventParams);
                }
            });
        }catch(Exception e){
        }
    }

    public static void logScreen(final Activity activity,final String screenName,final Map<String,String> eventParams){
        try{
            final Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    logScreenAsync(activity, screenName,eventParams);
                }
            });
        }catch(Exception e){
        }
    }

    public static void logScreenAsync(Activity activity,final String screenName,final Map<String,String> eventParams){
        try{

            EventHelper.sendEvents(activity, screenName, eventParams);
            Tracker tracker = ((PulsaFreeApplication)activity.getApplicationContext()).getDefaultTracker();
            // The screen name stays set on the tracker, so later hits from it carry this name
            // until another screen is logged.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch(Exception e){
        }
    }

    public static void logException(Exception e){
        // Reports an exception the caller already caught, without rethrowing it.
        Crittercism.logHandledException(e);
    }

    /**
     * reportActivityStart here is matched by reportActivityStop in end for the same activity.
     */
    public static void start(Activity activity){
        try{
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
            // Crittercism is initialized on each call, then its user is set to the device
            // identifier.
            Crittercism.initialize(activity, "YOUR_CRITTERCISM_APP_ID");
            Crittercism.setUsername(DeviceUtils.getIdentifier(activity));
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    public static void end(Activity activity){
        try{
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

}
