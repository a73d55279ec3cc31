/*
 * Abstract builder that turns the request configuration and a batch of queued items into an
 * HttpRequest. Each builder carries a name and a tag.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.util.List;

/**
 * Builds the requests for batches of queued items.
 */
public abstract class RequestFactory {

  public String name;
  public String tag;

  public RequestFactory(String name, String tag) {
    this.name = name;
    this.tag = tag;
  }

  public abstract HttpRequest buildRequest(RequestConfig config, List<? extends QueuedItem> batch)
      throws IOException;

}
