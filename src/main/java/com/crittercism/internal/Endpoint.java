/*
 * A mutable description of a network endpoint. The constructor sets path "/", no scheme, port -1
 * and disabled. Each Scheme pairs its lowercase name with a default port, 80 for HTTP and 443 for
 * HTTPS.
 */
package com.crittercism.internal;

import java.net.InetAddress;

/** {@hide} */
public final class Endpoint {
  public Endpoint() {
    path = "/";
    scheme = null;
    port = -1;
    enabled = false;
  }

  String host;
  public String path;
  public Scheme scheme;
  public int port;

  public InetAddress address;
  public boolean enabled;

  public enum Scheme {
    HTTP("http", 80),
    HTTPS("https", 443);

    String name;
    int defaultPort;

    Scheme(String name, int defaultPort) {
      this.name = name;
      this.defaultPort = defaultPort;
    }
  }
}
