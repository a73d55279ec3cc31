package com.crittercism.internal;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * What every upload request carries: the app's id and version, the user name once set, and the
 * address of the upload endpoint.
 */
public final class RequestConfig {

  /** The upload endpoint; the system property "crittercism.url" points it elsewhere. */
  static final String DEFAULT_URL = "http://127.0.0.1:8080/crittercism";

  public final String appId;
  public final String appVersion;
  public volatile String username;
  private final String baseUrl;

  public RequestConfig(String appId, String appVersion) {
    this.appId = appId;
    this.appVersion = appVersion;
    this.baseUrl = System.getProperty("crittercism.url", DEFAULT_URL);
  }

  /** The address that batches of the given kind are posted to. */
  final URL url(String kind) throws MalformedURLException {
    return new URL(baseUrl + "/" + kind);
  }
}
