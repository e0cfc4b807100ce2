package com.orange.vvm.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orange.vvm.util.Logger2;

/**
 * Base class for requests.
 */
public class BaseRequestController implements Response.Listener, Response.ErrorListener {

    /** the application context. */
    protected Context context;

    /** the request. */
    protected CustomJsonRequest request;

    /** the callback for the request. */
    protected ResponseCallback callback;

    /** for logging. */
    protected Logger2 logger;

    /** Tag for logging. */
    protected String tag;

    /**
     * Cancel all requests that have the same tag we set in request.
     */
    public void cancelRequests() {
        // Cancels every queued request carrying this tag, so subclasses must set the same tag on
        // their request.
        RequestQueueManager.getInstance(context).getRequestQueue().cancelAll(tag);
    }

    /**
     * Resend the request. Cancel the possible launched request, before starting it again.
     */
    public void resend() {
        // Cancelling first keeps an earlier copy of the request from running alongside the new
        // one.
        cancelRequests();
        if (request != null) {
            logger.info("Launch request :" + " " + request.getUrl());
        }
        RequestQueueManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Error during request's response, notify the caller by the callback
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // The status code is logged in preference to the message. Nothing is logged when both are
        // absent.
        if (error.networkResponse != null) {
            logger.error("onErrorResponse : statusCode :" + error.networkResponse.statusCode);
        } else if (error.getMessage() != null) {
            logger.error("onErrorResponse : message :" + error.getMessage());
        }
        // send error
        if (callback != null) {
            // Failures reach the caller only through this callback. Without a callback the error
            // is only logged.
            callback.onError(error);
        }
    }

    /**
     * Nothing is done in base class.
     *
     * {@inheritDoc}
     */
    @Override
    public void onResponse(Object response) { }

}
