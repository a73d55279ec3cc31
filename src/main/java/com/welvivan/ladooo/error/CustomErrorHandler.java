/*
 * Retrofit ErrorHandler that turns a failed request into an Exception carrying user-facing text
 * and reports each failure as a "ladooo.unavailable" event. A network error or a missing response
 * gets http_network_cancel_err. A 401 gets a string looked up through Genie. Any other status
 * tries the message in the ErrorResponse body, then falls back to two Genie lookups.
 */
package com.welvivan.ladooo.error;

import android.content.Context;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.EventHelper;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.mitazo.Genie;

import java.util.HashMap;
import java.util.Map;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/*
* Custom error handler that builds a display message for a failed request and reports the failure as an event
*/

public class CustomErrorHandler implements ErrorHandler {
    /**
     * Used for string resources, the device identifier and sending the event.
     */
    private final Context ctx;

    public CustomErrorHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override public Throwable handleError(RetrofitError retrofitError) {
        String errorMsg = null;

        if (retrofitError.isNetworkError()) {
            errorMsg = ctx.getString(R.string.http_network_cancel_err);
        } else if (retrofitError.getResponse() == null) {
            errorMsg = ctx.getString(R.string.http_network_cancel_err);
        } else {

            // For 401 the local unauthorized_message is passed to Genie as the default value.
            if (retrofitError.getResponse().getStatus() == 401) {
                errorMsg = Genie
                        .getInstance()
                        .getStringValue("network_error_details",
                                        "network_unauthorized_message",
                                        ctx.getString(R.string.unauthorized_message));
            } else {
                // A body with error.data.message set yields that text. A null error or data throws
                // NullPointerException and lands in the catch, while a null message gives a null
                // errorMsg without an exception.
                try {
                    errorMsg =
                            ((ErrorResponse) retrofitError.getBodyAs(ErrorResponse.class)).error.data.message;
                } catch (Exception ex) {
                    try {
                        // The local fallback is http_reg_failure_txt formatted with the status
                        // code, for example 500.
                        errorMsg = Genie.getInstance()
                                .getStringValue("network_error_details",
                                                "network_unavailable_message",
                                                ctx.getString(R.string.http_reg_failure_txt,
                                                              retrofitError.getResponse()
                                                                      .getStatus()));

                    } catch (Exception exp) {
                        // Logged only when the second lookup also throws.
                        StatsWrapper.logException(exp);

                        errorMsg = Genie
                                .getInstance()
                                .getStringValue("network_error_details",
                                                "network_exception_message",
                                                ctx.getString(
                                                        R.string.http_network_cancel_err));

                    }
                }
            }
        }

        // One timestamp is used for both sig and time, so the two event fields agree.
        String currentTime = String.valueOf(System.currentTimeMillis());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", DeviceUtils.getIdentifier(ctx));
        map.put("sig", PulsaFreeUtils.getSecretKey(ctx, currentTime));
        map.put("time", currentTime);
        map.put("url", retrofitError.getUrl());
        map.put("errorMsg", retrofitError.getMessage());
        map.put("displayErrorMsg", errorMsg);
        map.put("response", retrofitError.getResponse());
        EventHelper.sendEvents(ctx, "ladooo.unavailable", map);
        // A null errorMsg produces an Exception with a null message.
        return new Exception(errorMsg);
    }
}
