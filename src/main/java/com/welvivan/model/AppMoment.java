/*
 * Holds a user's list of moments with a reference date and a last-update time, and answers lookups
 * over that list. It can find the moment of a given app and name created on the reference date,
 * all moments of a name, or the summed value of completed moments of a name. Name matching ignores
 * case throughout; date matching is left to TimeUtils.compareTwoDates.
 */
package com.welvivan.model;

import com.welvivan.ladooo.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppMoment implements Serializable {

    /**
     * It contains the status of the AppMoments for the day. Like
     * (completed, pending)
     */

    private String currentDate;

    /**
     * All three lookup methods iterate this list directly, so it must be set before any of them is
     * called.
     */
    private List<UserMoment> moments;

    private String lastUpdatedTime;

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public List<UserMoment> getMoments() {
        return moments;
    }

    public void setMoments(List<UserMoment> moments) {
        this.moments = moments;
    }

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(String lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Returns the first moment matching both app id and name whose createdAt compares equal to
     * currentDate, or null if none does.
     */
    public UserMoment getCurrentDayUserMomentByName(String appId, String momentName){
        UserMoment userMoment = null;
        for(UserMoment um : getMoments()){
            if(um.getAppId().equalsIgnoreCase(appId)
                    && um.getMomentName().equalsIgnoreCase(momentName)){

                boolean isSame = TimeUtils.compareTwoDates(getCurrentDate(), um.getCreatedAt());
                if(isSame){
                    userMoment = um;
                    break;
                }

            }
        }
        return userMoment;
    }

    /**
     * Returns a new list, empty when nothing matches; the stored moments themselves are added, not
     * copies.
     */
    public List<UserMoment> getAppMomentsByName(String name){
        List<UserMoment> result = new ArrayList<>();
        for(UserMoment userMoment : this.moments){
            if(userMoment.getMomentName().equalsIgnoreCase(name)){
                result.add(userMoment);
            }
        }
        return result;
    }

    /**
     * Example: completed moments named "x" worth 5.0 and 2.5 plus an incomplete "x" worth 10.0
     * give 7.5. No match gives 0.0; the name argument is the receiver of equalsIgnoreCase, so it
     * must be non-null.
     */
    public Double getTotalEarned(String name){
        Double totalEarned = 0.0;
        for(UserMoment um : getMoments()){

            if(um.isCompleted() && name.equalsIgnoreCase(um.getMomentName())){
                totalEarned += um.getValue();
            }
        }

        return totalEarned;
    }
}
