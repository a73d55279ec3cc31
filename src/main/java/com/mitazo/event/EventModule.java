/*
 * Records an analytics event as a side effect of construction. Each constructor stores the event
 * name, the type and optional extra data, then calls trackEvent right away, which merges them into
 * one map for the inherited trackEvents. The nested enums supply the event names and type labels
 * callers use.
 */
package com.mitazo.event;

import com.mitazo.GenieModule;

import java.util.HashMap;
import java.util.Map;

public class EventModule extends GenieModule
{

    private String eventName;
    private String type;
    private Map data;

     public EventModule(String eventName, String type) {
        this.eventName = eventName;
        this.type = type;
        trackEvent();
    }

    public EventModule(String eventName, String type, Map data) {
        this.eventName=eventName;
        this.type=type;
        this.data=data;
        trackEvent();
    }

    public EventModule(String eventName, Map data) {
        this.eventName=eventName;
        // Omitting the type records the event as "default".
        this.type=EVENT_TYPE.DEFAULT.getName();
        this.data=data;
        trackEvent();
    }

    /**
     * Keys from data are put last, so a data entry named "type" or "event" replaces the built-in
     * value.
     */
    protected void trackEvent() {
        Map eventData=new HashMap<>();
        eventData.put("type",type);
        eventData.put("event",eventName);
        if(data!=null){ eventData.putAll(data);}
        trackEvents(eventData);
    }

    public enum EVENT {
        PUSH_RECEIVED_EVENT("genie.push.received"),
        PUSH_OPENED_EVENT("genie.push.opened"),
        PUSH_DISMISSED_EVENT("genie.push.dismissed"),
        SURVEY_DISPLAYED_EVENT("survey.feedback.displayed"),
        SURVEY_CANCELLED_EVENT("survey.feedback.cancelled");
        private String name;

        private EVENT(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum EVENT_TYPE{
        DEFAULT("default"),
        CUSTOM("custom");

        private String name;

        EVENT_TYPE(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }



}
