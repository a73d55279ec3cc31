/*
 * Builds single-event batches, posts them to the event service and decides when the event
 * configuration must be fetched again. sendEvents is the common path: trackPushOpenMetrics and
 * trackAppUsage only gather their params and hand them on. updateEventList compares the announced
 * version with the static eventListVersion, the last version it asked for, and leaves the fetch
 * itself to ServiceUtils.
 */
package com.welvivan.ladooo.utils;

import android.app.Activity;
import android.content.Context;

import com.welvivan.ladooo.BuildConfig;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.service.EventService;
import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * The app's usage events: each is posted to the event service as a batch
 * {"events":[{"name", "userId", "time", "params"}]}. The event configuration
 * (LadoooContext.eventList) is fetched again when the server announces a new eventVersion.
 */
public class EventHelper {

    /**
     * Builds a new adapter on every call, so each send uses a new OkHttp client aimed at the
     * backend URL.
     */
    protected static EventService getEventService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(PulsaFreeConstants.backendUrl())
                .setClient(new OkClient(new OkHttpClient()))
                .build();
        restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);
        return restAdapter.create(EventService.class);
    }

    public static void sendEvents(Context context, String eventName, Map<String, ?> eventParams) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("name", eventName);
        event.put("userId", DeviceUtils.getIdentifier(context));
        // Epoch milliseconds from this device's clock at send time.
        event.put("time", System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        if (eventParams != null) {
            for (Map.Entry<String, ?> entry : eventParams.entrySet()) {
                // Every value is sent as text: 5 becomes "5", and a null value becomes "null".
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        event.put("params", params);
        List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        events.add(event);
        Map<String, Object> batch = new HashMap<String, Object>();
        batch.put("events", events);

        // Both callbacks are empty, so the reply and any error are dropped here.
        getEventService().sendEvents(batch, new CancelableCallback<APIResponseMessage>(new Callback<APIResponseMessage>() {
            @Override
            public void success(APIResponseMessage apiResponseMessage, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        }));
    }

    /**
     * Shared by all callers. It is set before each fetch, so a version counts as handled once it
     * has been asked for, whatever the fetch returns.
     */
    private static Double eventListVersion;

    /**
     * Fetches the event configuration when none is held, or once per new version announced.
     */
    public static void updateEventList(Activity activity, Double eventVersion) {
        // Example: with a list held and 3.0 stored, a call with 3.0 or null skips and a call with
        // 4.0 fetches; with no list held, any call fetches.
        if (LadoooContext.getInstance().getEventList() == null
                || (eventVersion != null && !eventVersion.equals(eventListVersion))) {
            eventListVersion = eventVersion;
            ServiceUtils.fetchEventList(activity);
        }
    }

    /**
     * A push opened from the notification dialog.
     */
    public static void trackPushOpenMetrics(Activity activity) {
        NotificationModel notificationModel = LadoooContext.getInstance().getNotificationModel();
        Map<String, String> params = new HashMap<String, String>();
        if (notificationModel != null) {
            params.put("id", notificationModel.getId());
            // Without a notification model the event goes out with empty params.
            params.put("type", notificationModel.getType());
        }
        sendEvents(activity, "push.open", params);
    }

    /**
     * Periodic usage ping with the apps now installed.
     */
    public static void trackAppUsage(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apps", DataUtils.getAppInfo(context));
        sendEvents(context, "app.usage", params);
    }
}
