package com.welvivan.ladooo;

import retrofit.RestAdapter;

/**
 * Build settings (what the build would generate): how much of each backend request Retrofit logs.
 */
public final class BuildConfig {

    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL = RestAdapter.LogLevel.NONE;
}
