package com.crittercism.internal;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a batch as one JSON object to the endpoint named by {@code name}, with the items in an
 * array under {@code tag}.
 */
public final class JsonRequestFactory extends RequestFactory {

  public JsonRequestFactory(String name, String tag) {
    super(name, tag);
  }

  @Override
  public final HttpRequest buildRequest(RequestConfig config, List<? extends QueuedItem> batch)
      throws IOException {
    try {
      JSONArray items = new JSONArray();
      for (QueuedItem item : batch) {
        items.put(item.toJson());
      }
      JSONObject body = new JSONObject();
      body.put("appVersion", config.appVersion);
      body.put("username", config.username);
      body.put(tag, items);
      return HttpRequest.ofJson(config.url(name), config.appId, body);
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }
}
