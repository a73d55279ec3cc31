package com.welvivan.service;

import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.model.APIResponseMessage;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Sends a batch of events as a JSON map body. This call sends no signing parameters.
 */
public interface EventService {

    @POST("/event")
    void sendEvents(@Body Map events, CancelableCallback<APIResponseMessage> cCallback);
}
