/*
 * Works out the version string reported for the app. It starts from the installed package's
 * version name and code, lets a non-empty custom name from the options replace the name, and can
 * add the code as a suffix.
 */
package com.crittercism.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crittercism.app.AppOptions;

public final class AppInfo {

  public String versionName = "1.0";
  public int versionCode = 0;

  public AppInfo(Context context, AppOptions options) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      versionName = pi.versionName;
      versionCode = pi.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // keep the default version
    }

    // Override the app version with the custom version if one is set
    String customVersion = options.getCustomVersionName();
    // An empty custom name counts as unset, so the package's version name is kept.
    if (customVersion != null && customVersion.length() > 0) {
      versionName = customVersion;
    }

    if (options.includeVersionCode()) {
      // For example, name "2.1" with code 14 becomes "2.1-14". A custom name gets the same suffix.
      versionName = versionName + "-" + Integer.toString(versionCode);
    }
  }

}
