/*
 * A Volley request that hands the raw network response (status, headers and body, unparsed) to its
 * listener.
 */
package com.orange.essentials.appsplus.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class AppObjectRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;

    public AppObjectRequest(String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        // Without a method argument the request is a GET.
        this(Request.Method.GET, url, listener, errorListener);
    }

    public AppObjectRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed through as it is; only its cache headers are read, so Volley's
        // cache follows the server's directives.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
