/*
 * Common contract for the two ways of getting a registration token.
 */
package com.mitazo.notif.gcm;

import android.content.Context;

public interface GCMRegistration
{
	String getToken(Context context);
}
