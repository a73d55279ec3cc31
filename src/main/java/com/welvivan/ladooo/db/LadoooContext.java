/*
 * Holds the app's user and offer state in one process-wide instance and persists it by Java
 * serialization to a fixed file. getInstance first creates a main-looper Handler, then loads the
 * instance from disk, or builds and saves a fresh one when nothing is read back. Most setters
 * store a value and call saveToDisk, which posts a write of the shared static instance to the main
 * thread. The write therefore runs later and records whatever state exists at that moment. A few
 * setters skip saveToDisk, so their changes reach disk only with the next save made by another
 * setter.
 */
package com.welvivan.ladooo.db;

import android.os.Handler;
import android.os.Looper;

import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.model.AppMoment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LadoooContext implements Serializable {

    /**
     * A fixed serialVersionUID keeps files written earlier readable after the class changes, as
     * long as the fields stay compatible.
     */
    static final long serialVersionUID = 5718948689677953814L;
    public String langPrefs;
    public String countryCode;
    public String mobileNo;
    public NotificationModel notificationModel;
    /**
     * eventList, referral and profileInfo are raw Maps, so their key and value types are not
     * checked when they are stored or read back.
     */
    public Map eventList;
    public Map referral;
    public Map profileInfo;
    public List<NotificationModel> notificationAlert;
    public APIResponseMessage responseMessage;
    /**
     * notificationCount and badgeCount start at zero in a fresh instance, and setBadgeCount does
     * not save.
     */
    public int notificationCount = 0;
    public int badgeCount = 0;
    public Map<String, Integer> offerStatus;
    public Boolean firstOfferComplete = false;
    public Boolean firstOfferStart = false;
    public int updateVersionCode = 0;
    /**
     * isLoginVerified starts true in a fresh instance, unlike the other flags, which start false.
     */
    public boolean isLoginVerified = true;
    public boolean isProfileCompleted = false;
    public Boolean firstPagerSwipe = false;
    private Map<String, Boolean> skippedOffers;

    public Boolean getFirstOfferComplete() {
        // Reads the static shared instance rather than this object, so calling it on another
        // LadoooContext still returns the shared flag. The setter below writes there too and does
        // not call saveToDisk.
        return ladoooContext.firstOfferComplete;
    }

    public void setFirstOfferComplete(Boolean firstOffer) {
        ladoooContext.firstOfferComplete = firstOffer;
    }

    public Boolean getFirstOfferStart() {
        return firstOfferStart;
    }

    public void setFirstOfferStart(Boolean firstOfferStart) {
        // No saveToDisk here or in setFirstPagerSwipe, so these flags reach the file only when
        // some other setter saves.
        this.firstOfferStart = firstOfferStart;
    }

    public Boolean getFirstPagerSwipe() {
        return firstPagerSwipe;
    }

    public void setFirstPagerSwipe(Boolean firstPagerSwipe) {
        this.firstPagerSwipe = firstPagerSwipe;
    }

    public void setUpdateVersionCode(int code) {
        this.updateVersionCode = code;
        // Each saving setter assigns first and then calls saveToDisk, so the posted write sees the
        // new value.
        saveToDisk();
    }

    public int getUpdateVersionCode() {
        return this.updateVersionCode;
    }

    public void setApiResponseMessage(APIResponseMessage responseMessage) {
        this.responseMessage = responseMessage;
        saveToDisk();
    }

    public APIResponseMessage getApiResponseMessage() {
        return this.responseMessage;
    }

    public void setNotificationCount(int count) {
        this.notificationCount = count;
        saveToDisk();
    }

    public int getNotificationCount() {
        return this.notificationCount;
    }

    public int getBadgeCount() {
        return this.badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setNotificationAlert(List<NotificationModel> notificationAlert) {
        this.notificationAlert = notificationAlert;
        saveToDisk();
    }

    public List<NotificationModel> getNotificationAlert() {
        return this.notificationAlert;
    }

    public void setProfileInfo(Map profileInfo) {
        this.profileInfo = profileInfo;
        saveToDisk();
    }

    public Map getProfileInfo() {
        return this.profileInfo;
    }

    public void setLoginVerified(boolean isVerified) {
        this.isLoginVerified = isVerified;
        saveToDisk();
    }

    public boolean getLoginVerified() {
        return this.isLoginVerified;
    }

    public void setReferral(Map refer) {
        this.referral = refer;
        saveToDisk();
    }

    public Map getReferral() {
        return this.referral;
    }

    public void setLangPrefs(String langPrefs) {
        this.langPrefs = langPrefs;
        saveToDisk();
    }

    public String getLangPrefs() {
        return this.langPrefs;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        saveToDisk();
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setEventList(Map eventList) {
        this.eventList = eventList;
        saveToDisk();
    }

    public Map getEventList() {
        return this.eventList;
    }

    public NotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(NotificationModel notificationModel) {
        this.notificationModel = notificationModel;
        saveToDisk();
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
        saveToDisk();
    }

    public String getMobileNo() {
        return this.mobileNo;
    }

    /**
     * private modifiers here to make sure that getters and setters must be used.
     */
    private String authCode;
    private int versionCode;
    private String notificationTimeStamp;
    private String installedApps;
    private Map<String, AppMoment> appMomentsMap;
    private AppMoment appMoment;
    private Map<String, AppMessage> selectedApps;
    private boolean isPermissionDismissed;
    private boolean disclaimer;
    private String referralShareCode;
    private String userEmail;
    /**
     * Static fields are not serialized, so the shared instance and the handler are never part of
     * the saved file and are rebuilt by getInstance in each process.
     */
    static LadoooContext ladoooContext;
    private static Handler mHandler;

    public Map<String, Integer> getOfferStatus() {
        return offerStatus;
    }

    public void setOfferStatus(Map<String, Integer> status) {
        offerStatus = status;
        saveToDisk();
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
        saveToDisk();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        saveToDisk();
    }

    public String getNotificationTimeStamp() {
        return notificationTimeStamp;
    }

    public void setNotificationTimeStamp(String notificationTimeStamp) {
        this.notificationTimeStamp = notificationTimeStamp;
        saveToDisk();
    }

    public String getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(String installedApps) {
        this.installedApps = installedApps;
        saveToDisk();
    }

    public Map<String, AppMoment> getAppMomentsMap() {
        return appMomentsMap;
    }

    public void setAppMomentsMap(Map<String, AppMoment> appMomentsMap) {
        this.appMomentsMap = appMomentsMap;
        saveToDisk();
    }


    public AppMoment getAppMoment() {
        return appMoment;
    }

    public void setAppMoment(AppMoment appMoment) {
        this.appMoment = appMoment;
        saveToDisk();
    }

    public boolean isPermissionDismissed() {
        return isPermissionDismissed;
    }

    public void setPermissionDismissed(boolean permissionDismissed) {
        // Not saved here, so the dismissal is kept only in memory until a later setter triggers a
        // write.
        isPermissionDismissed = permissionDismissed;
    }

    public boolean isProfileCompleted() {
        return isProfileCompleted;
    }

    public void setProfileCompleted(boolean profileCompleted) {
        isProfileCompleted = profileCompleted;
        saveToDisk();
    }

    public Map<String, AppMessage> getSelectedApps() {
        // Lazily creates an empty map without saving. The returned map is the live one, so callers
        // that change it must call setSelectedApps for the change to be written.
        if (this.selectedApps == null)
            this.selectedApps = new HashMap<String, AppMessage>();
        return this.selectedApps;
    }

    public void setSelectedApps(Map<String, AppMessage> selectedApps) {
        this.selectedApps = selectedApps;
        saveToDisk();
    }

    public Map<String, Boolean> getSkippedOffers() {
        // Same lazy creation for skipped offers, and setSkippedOffers below also does not save.
        if (this.skippedOffers == null)
            this.skippedOffers = new HashMap<String, Boolean>();
        return this.skippedOffers;
    }

    public boolean isDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(boolean disclaimer) {
        this.disclaimer = disclaimer;
        saveToDisk();
    }

    public void setSkippedOffers(Map<String, Boolean> skippedOffers) {
        this.skippedOffers = skippedOffers;
    }

    public String getReferralShareCode() {
        return referralShareCode;
    }

    public void setReferralShareCode(String referralShareCode) {
        this.referralShareCode = referralShareCode;
        saveToDisk();
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
        saveToDisk();
    }

    public static void saveToDisk() {
        // mHandler is assigned only in getInstance, so this must run after getInstance has been
        // called once. The Runnable writes the static instance, not the object whose setter was
        // called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after the current message finishes. Several setters in a
                // row queue several writes, and each one serializes the latest state.
                PulsaFreeUtils.writeObjectToDisk("/data/data/com.welvivan.ladooo/LadoooContext.dat", ladoooContext);
            }
        });
    }

    public static void readFromDisk() {
        // When nothing is read back (null), a default instance is created and written so that a
        // file exists for the next start.
        ladoooContext = (LadoooContext) PulsaFreeUtils.readObjectFromDisk("/data/data/com.welvivan.ladooo/LadoooContext.dat");
        if (ladoooContext == null) {
            ladoooContext = new LadoooContext();
            saveToDisk();
        }
    }

    public static LadoooContext getInstance() {
        // the handler must exist before readFromDisk may call saveToDisk
        if (mHandler == null) {
            // Tying the handler to the main looper lets getInstance be called first from a
            // background thread as well.
            mHandler = new Handler(Looper.getMainLooper());
        }

        // After the first load the cached instance is returned without touching the disk again.
        if (ladoooContext == null) {
            readFromDisk();
        }
        return ladoooContext;
    }
}
