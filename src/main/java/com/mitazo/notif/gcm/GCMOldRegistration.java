/*
 * Gets a push registration token by calling GoogleCloudMessaging.register through reflection with
 * the sender ID from GenieDb. The token is logged and returned, or null is returned on any
 * failure.
 */
package com.mitazo.notif.gcm;

import android.content.Context;

import com.mitazo.base.db.GenieDb;
import com.mitazo.base.util.Util;

import java.lang.reflect.Method;

public class GCMOldRegistration implements GCMRegistration {

	@Override
	public String getToken(Context context) {
		try{
			GenieDb db = GenieDb.getInstance();
			String genieSenderID = db.getSenderId();
			
	        Class<?> clsGoogleCloudMessaging = Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");      
	      
	        Method mGetInstance = clsGoogleCloudMessaging.getMethod("getInstance", new Class[] {Context.class});
	        Object googleCloudMessage = mGetInstance.invoke(null, context);
	        // register takes varargs, so it is looked up by its String[] parameter type. The array
	        // is cast to Object when invoked so that it is passed as one argument.
	        Method mRegister = clsGoogleCloudMessaging.getMethod("register", String[].class);
	        // register(String...) is called with a single sender ID; a failure here is caught below
	        // and yields null.
	        String regID = (String) mRegister.invoke(googleCloudMessage, (Object) new String[]{genieSenderID});
			Util.setLog(String.format("GCM -> %s", regID));
			return regID;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		catch (Throwable t){
			t.printStackTrace();
		}
		return null;
	}	
}
