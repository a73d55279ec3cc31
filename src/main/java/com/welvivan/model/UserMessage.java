/*
 * Profile and settings for one user as received from the server: identity, currency display,
 * balance and credits, version limits, sharing texts, apps keyed by id and wallet transactions.
 * Several getters substitute defaults: getCurrencyDecimal and getFbLogin store false into their
 * field on the first null read, and getShareTitleTxt falls back to a string resource. Two
 * free-form maps, params and hiddenSection, are read through lookup methods that return a caller
 * default when a key is missing or mapped to null. APIResponseMessage reads appMap,
 * featuredOfferId and onBoardingOffers to choose which offer to show.
 */
package com.welvivan.model;

import android.content.Context;

import com.welvivan.ladooo.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserMessage implements Serializable {

	/**
	 * Java serialization checks this value, so changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	static final long serialVersionUID = 4209360273818925922L;

	public boolean checkSender;

    public boolean isnewUser;

    public String currencyCode;

    public String currencySymbol;

    public String currencyImg;

    public Boolean currencyDecimal;

    /**
     * Starts as false, whereas currencyDecimal starts null and is defaulted lazily by its getter.
     */
    public Boolean currencyFormatter = false;

    public String shareCode;

    public Boolean admin;

    public String rewardedFriend;

    /**
     * Keyed by app id; APIResponseMessage looks up featuredOfferId and each onboarding id here. It
     * starts empty, so lookups need no null check unless setAppMap is given null.
     */
    public Map<String, AppMessage> appMap = new HashMap<String, AppMessage>();

    /**
     * WalletTxnMessage defines no equals or hashCode, so this set keeps two distinct objects with
     * identical fields as separate entries.
     */
    public Set<WalletTxnMessage> walletTxnMessages = new HashSet<WalletTxnMessage>();

    public Integer[] redeemOptions;

    public String firstName;

    public String lastName;

    /**
     * Defaults to false when nothing assigns it.
     */
    public Boolean isFacebookUser = false;

    public String id;

    public String email;

    public Double balance;

    public Boolean mobileVerified;

    public String mobileNumber;

    /**
     * Primitive int, so minVersion and latestVersion read as 0 when never set.
     */
    public int minVersion;

    public int latestVersion;

    /**
     * Locale of the user
     */
    public String locale;

    public String countryPrefix;

    public String countryCode;

    public Double initialCredit;

    /**
     * Returns the same field as isProfileEnabled(); both can return null.
     */
    public Boolean getIsProfileEnabled() {
        return isProfileEnabled;
    }

    public Boolean isProfileEnabled;

    private String fbAccessToken;

    public Boolean otherOffers;

    public Double referralCredit;

    public String shareUrl;

    public String shareTitle;

    public String shareSummary;

    public String featuredOfferId;

    /**
     * Starts as true, so the offer wall flag is on unless set otherwise.
     */
    public Boolean offerWall = true;

    /**
     * Read through getParamsValue, which treats a key mapped to null the same as a missing key.
     */
    public Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Read through getHiddenParamsValue; hasHiddenSection only tests this reference for null.
     */
    public Map<String, Object> hiddenSection = new HashMap<String, Object>();

    public String topupWarning;

    public Boolean fbLogin;

    /**
     * Ids separated by "~", split by APIResponseMessage; order matters because earlier ids are
     * preferred.
     */
    public String onBoardingOffers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCountryPrefix() {
        return countryPrefix;
    }

    public void setCountryPrefix(String countryPrefix) {
        this.countryPrefix = countryPrefix;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * Writes false into the field on the first null read, so later reads and serialization also
     * see false.
     */
    public Boolean getCurrencyDecimal() {
        if(currencyDecimal == null){
            currencyDecimal = false;
        }
        return currencyDecimal;
    }


    /**
     * Same lazy default as getCurrencyDecimal: a null field becomes false and stays false.
     */
    public Boolean getFbLogin() {
        if(fbLogin == null){
            fbLogin = false;
        }
        return fbLogin;
    }

    public void setFbLogin(Boolean fbLogin) {
        this.fbLogin = fbLogin;
    }

    public void setCurrencyDecimal(Boolean currencyDecimal) {
        this.currencyDecimal = currencyDecimal;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Boolean getMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(Boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getInitialCredit() {
        return initialCredit;
    }

    public void setInitialCredit(Double initialCredit) {
        this.initialCredit = initialCredit;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Boolean getIsFacebookUser() {
        return isFacebookUser;
    }

    public void setIsFacebookUser(Boolean isFacebookUser) {
        this.isFacebookUser = isFacebookUser;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getRewardedFriend() {
        return rewardedFriend;
    }

    public void setRewardedFriend(String rewardedFriend) {
        this.rewardedFriend = rewardedFriend;
    }

    public Integer[] getRedeemOptions() {
        return redeemOptions;
    }

    public void setRedeemOptions(Integer[] redeemOptions) {
        this.redeemOptions = redeemOptions;
    }

    public Map<String, AppMessage> getAppMap() {
        return appMap;
    }

    public void setAppMap(Map<String, AppMessage> appMap) {
        this.appMap = appMap;
    }

    public Set<WalletTxnMessage> getWalletTxnMessages() {
        return walletTxnMessages;
    }

    public void setWalletTxnMessages(Set<WalletTxnMessage> walletTxnMessages) {
        this.walletTxnMessages = walletTxnMessages;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public Boolean getOtherOffers() {
        return otherOffers;
    }

    public void setOtherOffers(Boolean otherOffers) {
        this.otherOffers = otherOffers;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Double getReferralCredit() {
        return referralCredit;
    }

    public void setReferralCredit(Double referralCredit) {
        this.referralCredit = referralCredit;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public void setShareSummary(String shareSummary) {
        this.shareSummary = shareSummary;
    }

    public String getFeaturedOfferId() {
        return featuredOfferId;
    }

    public void setFeaturedOfferId(String featuredOfferId) {
        this.featuredOfferId = featuredOfferId;
    }

    public Boolean getOfferWall() {
        return offerWall;
    }

    public void setOfferWall(Boolean offerWall) {
        this.offerWall = offerWall;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getHiddenSection() {
        return hiddenSection;
    }

    public void setHiddenSection(Map<String, Object> hiddenSection) {
        this.hiddenSection = hiddenSection;
    }

    public String getTopupWarning() {
        return topupWarning;
    }

    public void setTopupWarning(String topupWarning) {
        this.topupWarning = topupWarning;
    }

    /**
     * Returns the stored value when params exists and holds a non-null value for key, otherwise
     * defaultValue. Example: with params {"limit": 5}, getParamsValue("limit", 10) returns 5 and
     * getParamsValue("max", 10) returns 10; a null params map also returns 10.
     */
    public Object getParamsValue(String key, Object defaultValue) {
        Object value = key;
        if(params != null && params.get(key) != null){
            value = params.get(key);
        } else {
            value = defaultValue;
        }
        return value;
    }

    /**
     * True for an empty map as well; it only tests the reference for null.
     */
    public Boolean hasHiddenSection() {
        return hiddenSection != null? true: false;
    }

    /**
     * Same rule as getParamsValue: the default is returned for a null map, a missing key or a null
     * value.
     */
    public Object getHiddenParamsValue(String key, Object defaultValue){
        Object value = defaultValue;
        if(hasHiddenSection() && hiddenSection.get(key) != null){
            value = hiddenSection.get(key);
        }else {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Needs a Context only for the sharecode_txt fallback when shareTitle is null; an empty
     * shareTitle is returned as it is.
     */
    public String getShareTitleTxt(Context context) {
        if(shareTitle == null){
            return context.getString(R.string.sharecode_txt);
        }
        return shareTitle;
    }

    /**
     * Same field as getIsProfileEnabled; it can return null.
     */
    public Boolean isProfileEnabled(){
        return isProfileEnabled;
    };

    public void setIsProfileEnabled(Boolean isProfileEnabled){
        this.isProfileEnabled = isProfileEnabled;
    };

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public boolean isCheckSender() {
        return checkSender;
    }

    public void setCheckSender(boolean checkSender) {
        this.checkSender = checkSender;
    }

    public Boolean getCurrencyFormatter() {
        return currencyFormatter;
    }

    public void setCurrencyFormatter(Boolean currencyFormatter) {
        this.currencyFormatter = currencyFormatter;
    }

    public String getOnBoardingOffers() {
        return onBoardingOffers;
    }

    public void setOnBoardingOffers(String onBoardingOffers) {
        this.onBoardingOffers = onBoardingOffers;
    }

    public boolean isIsnewUser() {
        return isnewUser;
    }

    public void setIsnewUser(boolean isnewUser) {
        this.isnewUser = isnewUser;
    }

    public String getCurrencyImg() {
        return currencyImg;
    }

    public void setCurrencyImg(String currencyImg) {
        this.currencyImg = currencyImg;
    }

}
