/*
 * One user moment as read by Gson: @SerializedName maps snake_case JSON keys such as moment_name
 * and created_at onto the fields. It records an app, a period with dates, progress as used against
 * target data, completed and claimed flags, and a reward value. updatedData is transient, so both
 * Gson and Java serialization skip it. isCurrentDayMoment combines a case-insensitive name match
 * with TimeUtils.compareTwoDates on createdAt.
 */
package com.welvivan.model;

import com.welvivan.ladooo.utils.TimeUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserMoment implements Serializable {

    /**
     * Gson can create instances through this no-argument constructor, which lets field
     * initializers such as usedData = 0 run.
     */
    public UserMoment(){

    }

    @SerializedName(value = "daily_reward")
    private boolean dailyReward;

    @SerializedName(value = "app_id")
    private String appId;

    @SerializedName(value = "app_store_id")
    private String appStoreId;

    @SerializedName(value = "moment_name")
    private String momentName;

    @SerializedName(value = "moment_period")
    private Integer momentPeriod;

    @SerializedName(value = "start_date")
    private String startDate;

    @SerializedName(value = "end_date")
    private String endDate;

    /**
     * This string is what TimeUtils.compareTwoDates compares against a date, here and in
     * AppMoment.getCurrentDayUserMomentByName.
     */
    @SerializedName(value = "created_at")
    private String createdAt;

    @SerializedName(value = "modified_at")
    private String modifiedAt;

    @SerializedName(value = "days_count")
    private Integer daysCount;

    /**
     * Boxed, so a missing JSON key leaves it null rather than false; isCompleted and getCompleted
     * both return this field.
     */
    @SerializedName(value = "completed")
    private Boolean completed;

    @SerializedName(value = "claimed")
    private Boolean claimed;

    @SerializedName(value = "target_data")
    private Double targetData;

    /**
     * Primitive with an initializer, so it stays 0 when the JSON omits used_data.
     */
    @SerializedName(value = "used_data")
    private double usedData = 0;

    /**
     * AppMoment.getTotalEarned adds this up across completed moments of one name.
     */
    @SerializedName(value = "value")
    private Double value;

    /**
     * Transient: Gson ignores it, and Java deserialization brings it back as null.
     */
    private transient Double updatedData;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private long id;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMomentName() {
        return momentName;
    }

    public void setMomentName(String momentName) {
        this.momentName = momentName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public Boolean isCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(Boolean claimed) {
        this.claimed = claimed;
    }

    public Double getTargetData() {
        return targetData;
    }

    public void setTargetData(Double targetData) {
        this.targetData = targetData;
    }

    public double getUsedData() {
        return usedData;
    }

    public void setUsedData(double usedData) {
        this.usedData = usedData;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Integer getMomentPeriod() {
        return momentPeriod;
    }

    public void setMomentPeriod(Integer momentPeriod) {
        this.momentPeriod = momentPeriod;
    }

    public Integer getDaysCount() {
        return daysCount;
    }

    public void setDaysCount(Integer daysCount) {
        this.daysCount = daysCount;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public Boolean getClaimed() {
        return claimed;
    }

    public Double getUpdatedData() {
        return updatedData;
    }

    public void setUpdatedData(Double updatedData) {
        this.updatedData = updatedData;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public void setAppStoreId(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public boolean isDailyReward() {
        return dailyReward;
    }

    public void setDailyReward(boolean dailyReward) {
        this.dailyReward = dailyReward;
    }

    /**
     * Returns false without consulting TimeUtils when the names differ; it never returns null.
     * momentName is the receiver of equalsIgnoreCase, so it must be non-null, while a null name
     * simply yields false.
     */
    public Boolean isCurrentDayMoment(String name, String date){
        boolean isSame = false;
        if(momentName.equalsIgnoreCase(name)){
            isSame = TimeUtils.compareTwoDates(date, createdAt);
        }
        return isSame? true: false;
    }

}
