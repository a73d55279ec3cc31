/*
 * Base fragment that gives subclasses Retrofit service proxies, lookups in the cached API response
 * and a connectivity check. Each service getter builds a new RestAdapter over the single
 * OkHttpClient this instance holds, with an error handler bound to mActivity, so the getters
 * belong after onAttach has stored the activity. MockClient can take the place of the HTTP client
 * and answers every call from a bundled raw JSON file.
 */
package com.welvivan.ladooo.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvivan.ladooo.BuildConfig;
import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.error.CustomErrorHandler;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;
import com.welvivan.service.AdService;
import com.welvivan.service.LookupService;
import com.squareup.okhttp.OkHttpClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MainFragment extends Fragment implements View.OnClickListener, PulsaFreeConstants {

    protected Activity mActivity;
    /**
     * Every adapter built by this fragment wraps this one client, so they share its connection
     * pool.
     */
    OkHttpClient client = new OkHttpClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * No-op default; subclasses override it to handle clicks on views they register.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    protected AdService getAdService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(PulsaFreeConstants.backendUrl())
                .setClient(new OkClient(client))
                .setErrorHandler(new CustomErrorHandler(mActivity))
                .build();
        // The log level is read from BuildConfig rather than fixed here.
        restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);
        return restAdapter.create(AdService.class);
    }

    /**
     * Uses the same endpoint, client and error handler setup as getAdService.
     */
    protected AdService getEncryptedAdService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(PulsaFreeConstants.backendUrl())
                .setClient(new OkClient(client))
                .setErrorHandler(new CustomErrorHandler(mActivity))
                .build();
        restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);
        return restAdapter.create(AdService.class);
    }

    /**
     * Same construction as the ad service, but pointed at the lookup endpoint and creating a
     * LookupService.
     */
    protected LookupService getRechargeService() {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(PulsaFreeConstants.lookupUrl())
                .setClient(new OkClient(client))
                .setErrorHandler(new CustomErrorHandler(mActivity))
                .build();
        restAdapter.setLogLevel(BuildConfig.RETROFIT_LOG_LEVEL);
        return restAdapter.create(LookupService.class);
    }

    protected AppMessage getEligibleAppById(String trackingId) {
        // Looks up trackingId in the app map of the cached response's user message; a null cached
        // response makes this throw NullPointerException.
        APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        return responseMessage.userMessage.appMap.get(trackingId);
    }

    // Serves the bundled raw JSON resource instead of hitting the network
    public class MockClient implements Client {
        /**
         * Every request gets the same body whatever its URL or method: the raw refresh resource is
         * parsed, re-serialised and wrapped with status 200, reason "nothing" and no headers.
         * getResources belongs to the enclosing fragment, so that fragment must be attached.
         */
        public Response execute(Request req) {
            JsonParser jsonParser = new JsonParser();
            InputStream stream = getResources().openRawResource(R.raw.refresh);
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));

            JsonObject response = (JsonObject) jsonParser.parse(streamReader);

            return new Response(req.getUrl(), 200, "nothing", Collections.<Header>emptyList(), new TypedByteArray("application/json", response.toString().getBytes()));
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (cm != null) {

            // One network in CONNECTED state is enough to return true; a null manager, a null
            // array or an empty array leaves the result false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isAvailable = true;
                        break;
                    }
                }
            }
        }
        return isAvailable;
    }
}
