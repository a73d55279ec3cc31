package com.welvivan.ladooo.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

/**
 * An app the user installed (system apps left out).
 */
public class AppInfoModel {

    private final String packageName;

    public AppInfoModel(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The installed user apps, or null when the package manager cannot be read.
     */
    public static ArrayList<AppInfoModel> getPackages(Context context) {
        try {
            ArrayList<AppInfoModel> packages = new ArrayList<AppInfoModel>();
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.add(new AppInfoModel(info.packageName));
                }
            }
            return packages;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
