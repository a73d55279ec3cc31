/*
 * When the instance ID token is refreshed, starts RegistrationIntentService so that a new token is
 * fetched and sent to the backend.
 */
package com.mitazo.notif.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GenieInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
