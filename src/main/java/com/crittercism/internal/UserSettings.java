/*
 * Opens the shared user settings preferences. On first use it sets sessionIDSetting to 0, so later
 * reads find the key.
 */
package com.crittercism.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserSettings {

  public SharedPreferences preferences;

  public UserSettings(Context applicationContext) {
    preferences = applicationContext.getSharedPreferences("com.crittercism.usersettings", 0);

    if (!preferences.contains("sessionIDSetting")) {
      preferences.edit().putInt("sessionIDSetting", 0).commit();
    }

  }

}
