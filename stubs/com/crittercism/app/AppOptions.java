/*
 * STAND-IN: the Crittercism SDK's options for the reported app version.
 */
package com.crittercism.app;

public class AppOptions {

    private final String customVersionName;
    private final boolean includeVersionCode;

    /** A null or empty custom version name leaves the app's own version. */
    public AppOptions(String customVersionName, boolean includeVersionCode) {
        this.customVersionName = customVersionName;
        this.includeVersionCode = includeVersionCode;
    }

    public String getCustomVersionName() {
        return customVersionName;
    }

    public boolean includeVersionCode() {
        return includeVersionCode;
    }
}
