/*
 * Saves whether the last run crashed, and if it did, the crash's name, reason and time. They go
 * into the same preferences file that UserSettings opens.
 */
package com.crittercism.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.crittercism.app.CrashInfo;

/**
 * Stores the details of the last crash in the user settings.
 */
public final class CrashPrefs {

  public static CrashInfo lastCrash;


  public static void saveCrash(Context context, CrashInfo crashAttributes) {
    SharedPreferences settings = context.getSharedPreferences("com.crittercism.usersettings", 0);
    SharedPreferences.Editor editor = settings.edit();

    // A null argument records that there was no crash. The stored name, reason and date are then
    // left as they were.
    boolean hasCrashedLastLoad = crashAttributes != null;

    editor.putBoolean("crashedOnLastLoad", hasCrashedLastLoad);
    if (hasCrashedLastLoad) {
      editor.putString("crashName", crashAttributes.getName());
      editor.putString("crashReason", crashAttributes.getReason());
      editor.putLong("crashDate", crashAttributes.getDate().getTime());
    }
    editor.commit();
  }

}
