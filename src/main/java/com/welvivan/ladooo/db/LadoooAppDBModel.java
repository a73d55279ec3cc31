/*
 * Plain mutable record for one app offer entry: an app id and store id, its ad type and status,
 * creation time, data usage figures, how often and when it was opened, a moment name and three
 * update markers. Each field has one getter and one setter with no logic between them. Every field
 * is a String or a nullable wrapper, so an unset value reads back as null rather than zero or
 * false.
 */
package com.welvivan.ladooo.db;

public class LadoooAppDBModel {

    /**
     * appId and appStoreId are held separately, and nothing in this class ties one to the other.
     */
    private String appId;
    private String appStoreId;
    private String adType;
    private String status;
    /**
     * Times such as createdAt, dataLastUsedTime and lastOpenedTime are kept as Strings, and this
     * class does no parsing or format checking on them.
     */
    private String createdAt;
    /**
     * dataUsage is a Double while maxDataUsage is an Integer, so comparing the two needs a
     * conversion by the caller.
     */
    private Double dataUsage;
    private String dataLastUsedTime;
    /**
     * opened and openedCount are separate Integers, and no setter keeps them consistent with each
     * other.
     */
    private Integer opened;
    private Integer openedCount;
    private String lastOpenedTime;
    private Integer maxDataUsage;
    /**
     * installUpdated, openUpdated and dataUpdated are Strings rather than booleans, so callers
     * decide which value marks them as set.
     */
    private String installUpdated;
    private String openUpdated;
    private String dataUpdated;
    private String momentName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public void setAppStoreId(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Double getDataUsage() {
        return dataUsage;
    }

    public void setDataUsage(Double dataUsage) {
        this.dataUsage = dataUsage;
    }

    public String getDataLastUsedTime() {
        return dataLastUsedTime;
    }

    public void setDataLastUsedTime(String dataLastUsedTime) {
        this.dataLastUsedTime = dataLastUsedTime;
    }

    public Integer getOpened() {
        return opened;
    }

    public void setOpened(Integer opened) {
        this.opened = opened;
    }

    public Integer getOpenedCount() {
        return openedCount;
    }

    public void setOpenedCount(Integer openedCount) {
        this.openedCount = openedCount;
    }

    public String getLastOpenedTime() {
        return lastOpenedTime;
    }

    public void setLastOpenedTime(String lastOpenedTime) {
        this.lastOpenedTime = lastOpenedTime;
    }

    public Integer getMaxDataUsage() {
        return maxDataUsage;
    }

    public void setMaxDataUsage(Integer maxDataUsage) {
        this.maxDataUsage = maxDataUsage;
    }

    public String getInstallUpdated() {
        return installUpdated;
    }

    public void setInstallUpdated(String installUpdated) {
        this.installUpdated = installUpdated;
    }

    public String getOpenUpdated() {
        return openUpdated;
    }

    public void setOpenUpdated(String openUpdated) {
        this.openUpdated = openUpdated;
    }

    public String getDataUpdated() {
        return dataUpdated;
    }

    public void setDataUpdated(String dataUpdated) {
        this.dataUpdated = dataUpdated;
    }

    public String getMomentName() {
        return momentName;
    }

    public void setMomentName(String momentName) {
        this.momentName = momentName;
    }

}
