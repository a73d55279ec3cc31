package com.mitazo.base.db;

import com.mitazo.GenieConstants;
import com.mitazo.ab.AbModel;
import com.mitazo.base.util.ObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's one store: keys, the backend's user id, user meta, the queues of meta and events
 * waiting for a valid user, and the A/B config. Once the package name is known it is kept in
 * LOCALE_CACHE_PATH, which the app keeps when it clears its data.
 */
public class GenieDb implements GenieConstants, Serializable {

    private static GenieDb instance;

    private String packageName;
    private String apiKey;
    private String secretKey;
    private String userId;
    private String gcmId;
    private HashMap<String, Object> userMeta = new HashMap<>();
    private ArrayList<Map> dataQueue = new ArrayList<>();
    private ArrayList<Map> eventQueue = new ArrayList<>();
    private AbModel abModel;

    public static synchronized GenieDb getInstance() {
        if (instance == null) {
            instance = new GenieDb();
        }
        return instance;
    }

    /** Also loads what an earlier run stored for this package; what this run already holds wins. */
    public synchronized void setPackageName(String packageName) {
        boolean load = this.packageName == null;
        this.packageName = packageName;
        GenieDb saved = load ? new ObjectUtil<GenieDb>().readObjects(getCachePath()) : null;
        if (saved != null) {
            if (userId == null) userId = saved.userId;
            if (gcmId == null) gcmId = saved.gcmId;
            if (abModel == null) abModel = saved.abModel;
            saved.userMeta.putAll(userMeta);
            userMeta = saved.userMeta;
            saved.dataQueue.addAll(dataQueue);
            dataQueue = saved.dataQueue;
            saved.eventQueue.addAll(eventQueue);
            eventQueue = saved.eventQueue;
        }
        save();
    }

    public synchronized String getPackageName() {
        return packageName;
    }

    public synchronized String getApiKey() {
        return apiKey;
    }

    public synchronized void setApiKey(String apiKey) {
        this.apiKey = apiKey;
        save();
    }

    public synchronized String getSecretKey() {
        return secretKey;
    }

    public synchronized void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        save();
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
        save();
    }

    /** A user is valid once the backend has registered this device. */
    public synchronized boolean isValidUser() {
        return userId != null;
    }

    public String getSenderId() {
        return GCM_SENDER_ID;
    }

    public synchronized String getGcmId() {
        return gcmId;
    }

    public synchronized void setGcmId(String gcmId) {
        this.gcmId = gcmId;
        save();
    }

    public synchronized void addMetaData(Map metaData) {
        if (metaData != null) userMeta.putAll(metaData);
        save();
    }

    /** A copy of the user meta, with the GCM id under "gcmId". */
    public synchronized Map getUserMeta() {
        Map meta = new HashMap<>(userMeta);
        if (gcmId != null) meta.put(GCM_ID, gcmId);
        return meta;
    }

    public synchronized void addDataToQueue(Map data) {
        dataQueue.add(data);
        save();
    }

    public synchronized void addEventToQueue(Map event) {
        eventQueue.add(event);
        save();
    }

    /** Empties the meta queue and returns what it held, oldest first. */
    public synchronized List<Map> takeDataQueue() {
        List<Map> taken = dataQueue;
        dataQueue = new ArrayList<>();
        save();
        return taken;
    }

    /** Empties the event queue and returns what it held, oldest first. */
    public synchronized List<Map> takeEventQueue() {
        List<Map> taken = eventQueue;
        eventQueue = new ArrayList<>();
        save();
        return taken;
    }

    public synchronized AbModel getAbModel() {
        return abModel;
    }

    public synchronized void setAbModel(AbModel abModel) {
        this.abModel = abModel;
        save();
    }

    private String getCachePath() {
        return String.format(LOCALE_CACHE_PATH, packageName);
    }

    private void save() {
        if (packageName != null) new ObjectUtil<GenieDb>().writeObjects(this, getCachePath());
    }
}
