package com.orange.vvm.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * The JSON request of the app's backend calls: a JsonObjectRequest that hands its answer to the
 * controller that made it (BaseRequestController is both listeners, with raw types).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CustomJsonRequest extends JsonObjectRequest {

    public CustomJsonRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
