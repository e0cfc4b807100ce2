/*
 * A Volley JSON request that sends an optional JSON array body and returns the raw network
 * response instead of parsed JSON.
 */
package com.orange.essentials.appsplus.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;

public class AppsJsonArrayRequest extends JsonRequest<NetworkResponse> {

    public AppsJsonArrayRequest(String url, JSONArray jsonRequest, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        // A null array makes a bodiless GET; any array makes a POST.
        this((jsonRequest == null) ? Request.Method.GET : Request.Method.POST, url, jsonRequest, listener, errorListener);
    }

    public AppsJsonArrayRequest(int method, String url, JSONArray jsonRequest, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        // The body is the array's string form, so [1,2] is sent as the text [1,2]; JsonRequest
        // delivers the result to the listener.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

}
