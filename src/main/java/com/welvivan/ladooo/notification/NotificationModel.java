package com.welvivan.ladooo.notification;

import java.io.Serializable;

/**
 * One push or local notification as its JSON "data" payload carries it, also kept in the inbox
 * (LadoooContext.notificationAlert). method says how it is shown ("alert" in the status bar,
 * "silent" inbox only), type and dialogType how its dialog looks, uri the ladooo:// screen it opens,
 * timeStamp the millis it arrived. An absent type or dialogType reads as "default".
 */
public class NotificationModel implements Serializable {

    private String id;
    private String header;
    private String alert;
    private String type;
    private String uri;
    private String dialogType;
    private String refresh;
    private String method;
    private String imageUrl;
    private String btn1Icon;
    private String btn1Uri;
    private String btn1Text;
    private String btn2Icon;
    private String btn2Uri;
    private String btn2Text;
    private String appStoreId;
    private String appId;
    private String maxTries;
    private String intervalTime;
    private String adType;
    private String timeStamp;
    private String source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getType() {
        return type != null ? type : "default";
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDialogType() {
        return dialogType != null ? dialogType : "default";
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBtn1Icon(String btn1Icon) {
        this.btn1Icon = btn1Icon;
    }

    public void setBtn1Uri(String btn1Uri) {
        this.btn1Uri = btn1Uri;
    }

    public void setBtn1Text(String btn1Text) {
        this.btn1Text = btn1Text;
    }

    public void setBtn2Icon(String btn2Icon) {
        this.btn2Icon = btn2Icon;
    }

    public void setBtn2Uri(String btn2Uri) {
        this.btn2Uri = btn2Uri;
    }

    public void setBtn2Text(String btn2Text) {
        this.btn2Text = btn2Text;
    }

    public void setAppStoreId(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMaxTries(String maxTries) {
        this.maxTries = maxTries;
    }

    public void setIntervalTime(String intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * "source" when the push SDK draws the status-bar notification itself.
     */
    public String getSource() {
        return source;
    }
}
