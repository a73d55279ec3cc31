package com.crittercism.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record waiting in a {@link UploadQueue} to be uploaded.
 */
public interface QueuedItem {
  String getId();

  /** The record as it is sent in a batch. */
  JSONObject toJson() throws JSONException;
}
