/*
 * Singleton facade between the push receiver and NotifUtils: it delegates payload parsing and
 * notification building, and reports push received, opened and dismissed events. Each tracking
 * method re-parses the intent itself and sends the notification id through an EventModule.
 */
package com.mitazo.notif;

import android.content.Context;
import android.content.Intent;

import com.mitazo.GenieModule;
import com.mitazo.event.EventModule;

import java.util.HashMap;
import java.util.Map;

public class NotifModule extends GenieModule {

    private NotifUtils notifUtils;


    /**
     * Name strings matched against a payload's method, ignoring case; "alert" selects the standard
     * posted notification.
     */
    protected enum NOTIFICATION{

        NOTIFICATION_METHOD_ALERT("alert"),
        NOTIFICATION_METHOD_APPS("genie_appList"),
        NOTIFICATION_METHOD_CONTACTS("genie_contacts"),
        NOTIFICATION_METHOD_OFFERS("genie_offers"),
        NOTIFICATION_METHOD_AB("appConfig");


        private String name;

        private NOTIFICATION(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Constant names are compared with the payload type ignoring case, so "image" matches IMAGE.
     */
    protected enum NOTIFICATION_TYPE {

        IMAGE,
        TEXT,
        SURVEY

    }

    private static NotifModule instance;
    /**
     * Created on the first call and reused afterwards.
     */
    public static NotifModule getInstance(){
        if (instance==null){
            instance=new NotifModule();

        }
        return instance;
    }

    private  NotifModule(){
        notifUtils=NotifUtils.getInstance();
    }


    protected GenieNotification processNotification(Intent intent){
        return this.notifUtils.processNotification(intent);
    }

    protected void buildNotification( Context context, Intent intent,  GenieNotification notification){
          notifUtils.buildNotification(context,intent ,notification);
    }

    public void sendGCMToBackend(String senderId){updateGCMData(senderId);}

    protected void trackPushReceived( Intent intent){
        GenieNotification n= this.processNotification(intent);
        // An unparseable payload is reported with id "0", the same as a payload without an id.
        String notificationId= n ==null?"0":n.getId();
        sendEvent(EventModule.EVENT.PUSH_RECEIVED_EVENT.getName(),notificationId);
    }
    public void trackPushOpened( Intent intent){
        GenieNotification n= this.processNotification(intent);
        String notificationId= n ==null?"0":n.getId();
        sendEvent(EventModule.EVENT.PUSH_OPENED_EVENT.getName(),notificationId);
    }
    protected void trackPushDismissed( Intent intent){
        GenieNotification n= this.processNotification(intent);
        String notificationId= n ==null?"0":n.getId();
        sendEvent(EventModule.EVENT.PUSH_DISMISSED_EVENT.getName(),notificationId);
    }


    /**
     * The event is sent with type "default" and a data map holding only notification_id.
     */
    private void sendEvent(String eventName,String notificationId){
        Map data= new HashMap();
        data.put("notification_id",notificationId);

        // the constructor tracks the event
        new EventModule(eventName,data);
    }



}
