/*
 * Holds one push payload parsed from a JSON object, with getters that apply fallbacks the rest of
 * the push code relies on. The JSON constructor copies each field once; after that the object is a
 * plain bean whose setters overwrite values without checks. Some getters derive their result
 * instead of returning the stored field: getId, getHeader, getAlert and getType substitute
 * defaults or sibling fields when a value is missing. NotifUtils and GenieReceiver read these
 * values to pick a layout and a click target.
 */
package com.mitazo.notif;

import com.mitazo.base.util.Util;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenieNotification implements Serializable {


    /**
     * An instance field, not static, holding the label getType returns when no type is set.
     */
    public   final String TYPE_DEFAULT="default";

    private String id;
    private String header;
    private String title;
    private String alert;
    /**
     * The JSON constructor overwrites this initial value, with null when the payload has no type;
     * getType then maps null back to "default".
     */
    private String type=TYPE_DEFAULT;
    private String method;
    private String source;
    private String refresh;

    private String uri;
    private String action;
    private String imageUrl;
    private String btn1Uri;
    private String btn1Icon;
    private String btn1Text;
    private String btn2Uri;
    private String btn2Icon;
    private String btn2Text;

    private String appStoreId;
    private String sound;
    private String msg;
    private String timeStamp;
    private List<JSONObject> campaigns;
    private JSONObject appConfig;



    public GenieNotification() {}

    /**
     * Fields read with a null default stay null when absent, while those read with the
     * one-argument optString become an empty string, so callers test uri, source and the button
     * fields for emptiness rather than null.
     */
    public GenieNotification(JSONObject notification)
    {
        id=notification.optString("id", null);
        header=notification.optString("header", null);
        title=notification.optString("title", null);
        alert=notification.optString("alert");
        type=notification.optString("type", null);
        method=notification.optString("method", null);
        source=notification.optString("source");
        refresh=notification.optString("refresh");
        uri=notification.optString("uri");
        action=notification.optString("action", null);
        imageUrl=notification.optString("imageUrl", null);
        btn1Uri=notification.optString("btn1Uri");
        btn1Icon=notification.optString("btn1Icon");
        btn1Text=notification.optString("btn1Text");
        btn2Uri=notification.optString("btn2Uri");
        btn2Icon=notification.optString("btn2Icon");
        btn2Text=notification.optString("btn2Text");
        appStoreId=notification.optString("appStoreId");
        sound=notification.optString("sound");
        msg=notification.optString("msg");
        timeStamp=notification.optString("timeStamp");

        // A failure converting campaigns or reading appConfig is printed and swallowed, leaving
        // those fields null while the string fields above are already set.
        try {
            JSONArray campaignArray = notification.optJSONArray("campaigns");
            if(campaignArray!=null) {
                campaigns = Util.toList(campaignArray);
            }

            appConfig = notification.optJSONObject("appConfig");
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Returns "0" when the payload carried no id, so the result is never null for tracking events.
     */
    public String getId() {
        return id==null?"0":id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Copies title into header when header is null or empty and keeps it; for example, a payload
     * with title "Sale" and no header yields "Sale", and with neither it yields null.
     */
    public String getHeader() {
        if(header==null || header.isEmpty())
        {
            header=title;
        }
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Falls back to msg when alert is null or empty; because alert defaults to an empty string, a
     * payload with only msg "Hi" returns "Hi", and with neither it returns the empty msg.
     */
    public String getAlert() {
        if((alert==null||alert.isEmpty())){return msg;}
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getType() {
        return type==null?TYPE_DEFAULT:type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBtn1Text() {
        return btn1Text;
    }

    public void setBtn1Text(String btn1Text) {
        this.btn1Text = btn1Text;
    }

    public String getBtn1Icon() {
        return btn1Icon;
    }

    public void setBtn1Icon(String btn1Icon) {
        this.btn1Icon = btn1Icon;
    }

    public String getBtn1Uri() {
        return btn1Uri;
    }

    public void setBtn1Uri(String btn1Uri) {
        this.btn1Uri = btn1Uri;
    }

    public String getBtn2Text() {
        return btn2Text;
    }

    public void setBtn2Text(String btn2Text) {
        this.btn2Text = btn2Text;
    }

    public String getBtn2Icon() {
        return btn2Icon;
    }

    public void setBtn2Icon(String btn2Icon) {
        this.btn2Icon = btn2Icon;
    }

    public String getBtn2Uri() {
        return btn2Uri;
    }

    public void setBtn2Uri(String btn2Uri) {
        this.btn2Uri = btn2Uri;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public void setAppStoreId(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<JSONObject> getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(List<JSONObject> campaigns) {
        this.campaigns = campaigns;
    }

    public JSONObject getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(JSONObject appConfig) {
        this.appConfig = appConfig;
    }

    public  String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
