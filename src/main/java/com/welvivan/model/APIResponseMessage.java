/*
 * Carries one server reply: a status and message, plus an optional user profile (UserMessage),
 * experiment settings (ConfigMessage), a request id and a payment. Three helper methods read the
 * nested UserMessage to choose which offer the app should show: the featured offer, the onboarding
 * offer still in play, and the first non-skipped onboarding offer. Each helper returns null when
 * the user data, the offer ids or the matching appMap entries are absent. isSuccess reduces the
 * status string to a yes/no answer.
 */
package com.welvivan.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class APIResponseMessage implements Serializable {

    /**
     * Only a case-insensitive "success" counts as success in isSuccess; any other value, or null,
     * counts as failure.
     */
    public String status;

    public String message;

    public UserMessage userMessage;


    public ConfigMessage configMessage;

    public String requestId;

    public Date modifiedAt;

    public Map<String, Object> params;

    public String email;
    public String dob;
    public String job;
    public String gender;
    public String relStatus;
    public String income;
    /**
     * Unlike the other fields this one is private, so it is reached only through
     * getPayment/setPayment or the three-argument constructor.
     */
    private IPayment payment;

    /**
     * Argument order here is (requestId, message, status), while the payment constructor puts
     * status first; swapping them compiles silently because all are Strings.
     */
    public APIResponseMessage(String requestId, String message, String status){
        this.requestId = requestId;
        this.message = message;
        this.status = status;
    }

    /**
     * Leaves requestId null, which toString then prints as the text null.
     */
    public APIResponseMessage(String message, String status){
        this.message = message;
        this.status = status;
    }

    public APIResponseMessage(String status, String message, IPayment payment){
        this.status = status;
        this.message = message;
        this.payment = payment;
    }

    public APIResponseMessage(){
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserMessage getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(UserMessage userMessage) {
        this.userMessage = userMessage;
    }

    public ConfigMessage getConfigMessage() {
        return configMessage;
    }

    public void setConfigMessage(ConfigMessage configMessage) {
        this.configMessage = configMessage;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Date modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public IPayment getPayment() {
        return payment;
    }

    public void setPayment(IPayment payment) {
        this.payment = payment;
    }

    /**
     * Looks up featuredOfferId in appMap and hides it once its install is completed. Example:
     * featuredOfferId "a" with appMap entry a not yet installed returns a; once a reports install
     * completed, or if "a" has no entry, the result is null.
     */
    public AppMessage getFeaturedOffer(){
        AppMessage appMessage = null;
        if(userMessage != null && userMessage.featuredOfferId != null){
            appMessage = userMessage.appMap.get(userMessage.featuredOfferId);
            if(appMessage != null && appMessage.isInstallCompleted()){
                appMessage = null;
            }
        }
        return appMessage;
    }

    /**
     * Walks the "~"-separated ids in order and keeps the first present, non-skipped app, but any
     * completed app anywhere in the list cancels the pick. Example: "a~b~c" with a skipped, b
     * pending and c completed picks b on the second pass, then meets c, resets to null and stops,
     * so the result is null. Ids with no appMap entry are passed over.
     */
    public AppMessage getOnBoardingOffer(){
        AppMessage appMessage = null;

        if(userMessage != null && userMessage.getOnBoardingOffers() != null){
            String[] onBoardingOfferIds = userMessage.getOnBoardingOffers().split("~");
            for(String offerId : onBoardingOfferIds){
                AppMessage appMsg = userMessage.appMap.get(offerId);

                // This check runs before the pick below, so a completed app is never itself
                // chosen.
                if(appMsg != null && appMsg.isInstallCompleted()){
                    // if any game is already completed then do not show onboarding flow.
                    appMessage = null;
                    break;
                }
                // The appMessage == null test keeps the earliest eligible app rather than the last
                // one seen.
                if(appMsg != null && !appMsg.isSkipped() && appMessage == null){
                    // if app is present then show onboarding offers, till any game get completed
                    appMessage = appMsg;
                    // Don't exit from loop, second condition will take care to check for completed games.
                }

            }


        }

        return appMessage;
    }

    /**
     * Returns the first listed, present, non-skipped app whatever its install state. Example:
     * "a~b" with a skipped returns b; if both are skipped or missing, null.
     */
    public AppMessage getCompletedOnBoardingOffer(){
        AppMessage completedOffer = null;
        if(userMessage != null && userMessage.getOnBoardingOffers() != null){
            String[] onBoardingOfferIds = userMessage.getOnBoardingOffers().split("~");
            for(String offerId : onBoardingOfferIds){
                AppMessage appMsg = userMessage.appMap.get(offerId);

                if(appMsg != null && !appMsg.isSkipped()){
                    completedOffer = appMsg;
                    break;
                }
            }
        }

        return completedOffer;
    }

    @Override
    public String toString() {
        // A null field appears as the text null inside the quotes.
        return String.format("{'status':'%s','message':'%s','requestId':'%s'}", status, message, requestId);
    }

    /**
     * Always returns true or false, never null; a null status gives false.
     */
    public Boolean isSuccess(){
        if(getStatus() != null && getStatus().equalsIgnoreCase("success")){
            return true;
        }
        return false;
    }
}
