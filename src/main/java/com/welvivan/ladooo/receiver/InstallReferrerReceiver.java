/*
 * Parses the install referrer string into decoded key and value pairs and logs them as an
 * install.referrer event. An "lduser" parameter is taken as a share code. The code is stored in
 * LadoooContext and, once a user id exists, sent to the backend through an AdService built for
 * that call. On success the stored referral record is cleared. On failure, or when there is no
 * user id yet, a record is stored with the tries count, the code and status "-1".
 */
package com.welvivan.ladooo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvivan.ladooo.BuildConfig;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.service.AdService;
import com.squareup.okhttp.OkHttpClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class InstallReferrerReceiver extends BroadcastReceiver {
  private static final String TAG = "InstallReferrerReceiver";
  int count = 0;

  @Override
  public void onReceive(final Context context, Intent intent) {
    Map referrerParams = new HashMap();
    String rawReferrerString = intent.getStringExtra("referrer");
    Log.d(TAG, "received broadcast");
    if (rawReferrerString != null) {
      Log.d(TAG, "raw: " + rawReferrerString);
      try {
        String[] referrerKVPairs = intent.getStringExtra("referrer").split("&");
        for (String kv : referrerKVPairs) {
          // Each pair splits on "=", so "lduser=ab%2Fc" gives key "lduser" and value "abc": the
          // value is decoded to "ab/c" and then its slashes are removed. A pair with no "=" maps
          // to an empty value, and any text after a second "=" is dropped.
          String[] keyAndValue = kv.split("=");
          String param = URLDecoder.decode(keyAndValue[0]);
          String value = keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1]).replaceAll("/", "") : "";
          referrerParams.put(param, value);

          // Check if user has shared link
          if ("lduser".equals(param)) {
            // Runs while the loop is still going. The network call is asynchronous, so the loop
            // goes on without waiting for a reply.
            rewardIfShared(value, context);
          }
        }
        StatsWrapper.logEvent(context, "install.referrer", referrerParams);
        Log.d(TAG, "referrer: " + referrerParams);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void rewardIfShared(final String shareCode, final Context context) {
    // Stored before the user id check, so the code is kept even when no user is known yet.
    LadoooContext.getInstance().setReferralShareCode(shareCode);
    if (PulsaFreeUtils.getUserId() != null) {
      // The same timestamp is sent and used to derive the secret key, so both must come from this
      // one value.
      final String timestamp = String.valueOf(System.currentTimeMillis());
      OkHttpClient client = new OkHttpClient();
      RestAdapter restAdapter = new RestAdapter.Builder()
        .setEndpoint(PulsaFreeConstants.backendUrl())
        .setClient(new OkClient(client))
        .build();
      restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);
      AdService adService = restAdapter.create(AdService.class);
      adService.shareCode(
        shareCode,
        DeviceUtils.getIdentifier(context),
        PulsaFreeUtils.getSecretKey(context, timestamp),
        timestamp,
        new CancelableCallback<>(new Callback() {
          @Override
          public void success(Object o, Response response) {
            try {
              // Any exception from clearing is printed, so the success callback never throws.
              LadoooContext.getInstance().getReferral().clear();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          @Override
          public void failure(RetrofitError error) {
            Map<String, Object> referralDetails = new HashMap<>();
            referralDetails.put("tries", count);
            referralDetails.put("shareCode", shareCode);
            referralDetails.put("status", "-1");
            LadoooContext.getInstance().setReferral(referralDetails);
          }
        })
      );
    } else {
      // The same record the failure callback stores, written right away because there is no user
      // id to send with the code.
      Map<String, Object> referralDetails = new HashMap<>();
      referralDetails.put("tries", count);
      referralDetails.put("shareCode", shareCode);
      referralDetails.put("status", "-1");
      LadoooContext.getInstance().setReferral(referralDetails);
    }
  }
}
