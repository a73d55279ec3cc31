/*
 * Gets a push registration token through reflection. The sender ID from GenieDb and the static
 * INSTANCE_ID_SCOPE field of GoogleCloudMessaging are passed to InstanceID.getToken. The result is
 * logged and returned, and any failure yields null.
 */
package com.mitazo.notif.gcm;

import android.content.Context;

import com.mitazo.base.db.GenieDb;
import com.mitazo.base.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GCMNewRegistration implements GCMRegistration {

	@Override
	public String getToken(Context context) {
		try {
			GenieDb db = GenieDb.getInstance();
			String genieSenderID = db.getSenderId();
			
			Class<?> clsInstanceID = Class.forName("com.google.android.gms.iid.InstanceID");
	        Class<?> clsGoogleCloudMessaging = Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");      
	        Method mGetInstance = clsInstanceID.getMethod("getInstance", new Class[] {Context.class});
	        Object instanceID = mGetInstance.invoke(null, context);
	        
	        Method mGetToken = clsInstanceID.getMethod("getToken", new Class[] {String.class, String.class});
	        // The scope is a static field, so it is read with a null receiver.
	        Field fScope = clsGoogleCloudMessaging.getField("INSTANCE_ID_SCOPE");
	        Object scope = fScope.get(null);
	        
	        String regID = (String) mGetToken.invoke(instanceID, new Object[]{ genieSenderID, scope });
			Util.setLog(String.format("GCM -> %s", regID));
			return regID;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		catch (Throwable t){
			t.printStackTrace();
		}
		// Reached only when a lookup or call above threw.
		return null;
	}

}
