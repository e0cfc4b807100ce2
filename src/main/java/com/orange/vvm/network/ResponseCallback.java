package com.orange.vvm.network;

import com.android.volley.VolleyError;

/**
 * A notification interface used to communicate network requests response to caller.
 */
public interface ResponseCallback {

    /**
     * callback called if request is successful.
     *
     * @param result the parsed result
     */
    void onSuccess(Object result);

    /**
     * callback called if request has failed.
     *
     * @param error the error
     */
    void onError(VolleyError error);
}
