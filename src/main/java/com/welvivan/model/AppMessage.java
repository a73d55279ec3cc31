package com.welvivan.model;

import android.content.Context;

import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One offer of UserMessage.appMap. Its state is params.appStatus: none while open, "install" once
 * the install is recorded (pending), "complete" when rewarded, "exhaust" (or "expire") when it can no
 * longer be done. installUpdated/openUpdated are local marks of what was reported for a started offer.
 */
public class AppMessage implements Serializable {

    public String id;
    public String appId;
    public String appStoreId;
    public String name;
    public String description;
    public String adType;
    public String url;
    public String playUrl;
    /**
     * "~"-separated open order, e.g. "app~external".
     */
    public String openPriority = "app~external";
    public String imageUrl;
    public String[] imageUrls;
    public String offerWallBanner;
    public String pagerBanner;
    public Double topupValue = 0.0;
    public Double points;
    public Double weight = 0.0;
    public boolean enabled = true;
    public Integer timer = 24;
    public Map<String, Object> params = new HashMap<String, Object>();
    public AppMessage child;
    public List<Moment> moments = new ArrayList<Moment>();

    public Boolean quiz;
    public String question;
    public String[] answers;
    public String correctAnswer;

    public String titleOnComplete;
    public String descOnComplete = "";
    public String captionOnComplete;
    public String actionOnComplete;
    public String imageOnComplete;

    public Boolean displayed;
    private Boolean installUpdated;
    private Boolean openUpdated;

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAdType() {
        return adType;
    }

    public String getUrl() {
        return url;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOfferWallBanner() {
        return offerWallBanner;
    }

    public String getPagerBanner() {
        return pagerBanner;
    }

    public Double getTopupValue() {
        return topupValue;
    }

    public Double getPoints() {
        return points;
    }

    /**
     * Hours the offer stays valid once its step is pending.
     */
    public Integer getTimer() {
        return timer;
    }

    public List<Moment> getMoments() {
        return moments;
    }

    public String getDescOnComplete() {
        return descOnComplete;
    }

    /**
     * descOnComplete with the reward inserted, as TextUtils.getFormattedText formats it.
     */
    public CharSequence getDescOnComplete(Context context, UserMessage userMessage) {
        return TextUtils.getFormattedText(context, getDescOnComplete(), userMessage, this);
    }

    public String getActionOnComplete() {
        return actionOnComplete;
    }

    public String getImageOnComplete() {
        return imageOnComplete;
    }

    /**
     * The params value under key, or defaultValue when absent.
     */
    public Object getValue(String key, Object defaultValue) {
        Object value = params != null ? params.get(key) : null;
        return value != null ? value : defaultValue;
    }

    private boolean hasAppStatus(String... statuses) {
        Object appStatus = getValue("appStatus", null);
        for (String status : statuses) {
            if (status.equals(appStatus)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCompleted() {
        return hasAppStatus("complete");
    }

    public boolean isPending() {
        return hasAppStatus("install");
    }

    public boolean isExpired() {
        return hasAppStatus("exhaust", "expire");
    }

    /**
     * The server has recorded the install (pending or rewarded).
     */
    public boolean isInstallCompleted() {
        return hasAppStatus("install", "complete");
    }

    public boolean hasChildCompleted() {
        return child != null && child.isCompleted();
    }

    public boolean isCps() {
        return "cps".equalsIgnoreCase(adType);
    }

    public boolean isNonIncent() {
        return "nonincent".equalsIgnoreCase(adType);
    }

    /**
     * Offers whose "pager" param is "false" are claimed straight from the wall, without a page.
     */
    public boolean showPager() {
        return !"false".equals(String.valueOf(getValue("pager", "true")));
    }

    /**
     * Skipped on the onboarding screen (LadoooContext.skippedOffers, keyed by id).
     */
    public boolean isSkipped() {
        return Boolean.TRUE.equals(LadoooContext.getInstance().getSkippedOffers().get(id));
    }

    public boolean isDisplayed() {
        return Boolean.TRUE.equals(displayed);
    }

    public boolean isInstallUpdated() {
        return Boolean.TRUE.equals(installUpdated);
    }

    public void setInstallUpdated(Boolean installUpdated) {
        this.installUpdated = installUpdated;
    }

    public void setOpenUpdated(Boolean openUpdated) {
        this.openUpdated = openUpdated;
    }

    /**
     * The first step not yet complete; null when there are no steps or all are done.
     */
    public Moment getCurrentMoment() {
        if (moments != null) {
            for (Moment moment : moments) {
                if (!moment.isCompletedMoment()) {
                    return moment;
                }
            }
        }
        return null;
    }

    public boolean hasCompletedMoments() {
        if (moments != null) {
            for (Moment moment : moments) {
                if (moment.isCompletedMoment()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sum of the rewards of the completed steps.
     */
    public Double earnedAmount() {
        Double earned = 0.0;
        if (moments != null) {
            for (Moment moment : moments) {
                if (moment.isCompletedMoment() && moment.getValue() != null) {
                    earned += moment.getValue();
                }
            }
        }
        return earned;
    }
}
