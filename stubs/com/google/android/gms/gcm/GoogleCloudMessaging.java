/*
 * STAND-IN: Google Cloud Messaging can't be had here (its servers are gone). Its older register
 * call hands on to the Instance ID stand-in for a token.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("no sender id");
        return InstanceID.getInstance(context).getToken(TextUtils.join(",", senderIds), INSTANCE_ID_SCOPE);
    }
}
