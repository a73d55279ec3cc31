/*
 * STAND-IN: the Crittercism SDK's details of a crash.
 */
package com.crittercism.app;

import java.util.Date;

public class CrashInfo {

    private final String name;
    private final String reason;
    private final Date date;

    public CrashInfo(String name, String reason, Date date) {
        this.name = name;
        this.reason = reason;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public Date getDate() {
        return date;
    }
}
