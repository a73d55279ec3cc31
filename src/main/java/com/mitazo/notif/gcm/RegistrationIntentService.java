/*
 * Handles each start intent by choosing a token strategy, fetching the token, logging it and
 * passing it, possibly null, to NotifModule for the backend.
 */
package com.mitazo.notif.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.mitazo.base.util.Util;
import com.mitazo.notif.NotifModule;

public class RegistrationIntentService extends IntentService {

	/**
	 * Set once at class load, and true only when both the GoogleCloudMessaging and InstanceID
	 * classes can be loaded.
	 */
	private static Boolean gmsPresent = false;
	
	static {	
		try {
			Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
			Class.forName("com.google.android.gms.iid.InstanceID");
			gmsPresent = true;
		} catch (ClassNotFoundException e) {
		}		
	}
	
    public RegistrationIntentService(String name) {
    	super(name);
    }
    
    public RegistrationIntentService() {
    	super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	GCMRegistration registration = getGCMRegistration();
    	String regID = registration.getToken(this);
    	Util.setLog("GCM Registration Token: " + regID);

    	NotifModule.getInstance().sendGCMToBackend(regID);
        stopSelf();
    }
    
    private GCMRegistration getGCMRegistration() {
    	// Uses InstanceID-based registration when it is available, and otherwise the
    	// register-based one.
    	if (gmsPresent)
    		return new GCMNewRegistration();
    	return new GCMOldRegistration();
    }
    
}
