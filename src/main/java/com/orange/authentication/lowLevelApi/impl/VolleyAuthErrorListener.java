/*
 * Turns Volley request errors into authentication failures on the
 * LowLevelAuthenticationUsingVolley it was built with, tagged with the key given at construction.
 * In each reporting path the session is shut down before the failure is passed on.
 */
package com.orange.authentication.lowLevelApi.impl;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VolleyAuthErrorListener implements Response.ErrorListener {

    private LowLevelAuthenticationUsingVolley authentication;
    private String key;

    public VolleyAuthErrorListener(LowLevelAuthenticationUsingVolley authentication, String key) {
        this.authentication = authentication;
        this.key = key;
    }

    /**
     * Reports the given text as a failure for this key, ending the session first.
     */
    protected void deliverSuccess(String jsonString) {
        this.authentication.shutdownAndReleaseCurrentAuthenticationSession();
        this.authentication.notifyAuthenticationFailure(this.key, jsonString);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error whose cause message is "com.android.volley.RedirectError", in any case, is
        // ignored: no shutdown and no notification.
        if ((error != null) && (error.getCause() != null) && ("com.android.volley.RedirectError".equalsIgnoreCase(error.getCause().getMessage()))){
            // do nothing
        } else {
            this.authentication.shutdownAndReleaseCurrentAuthenticationSession();
            String responseMessage = null;
            byte[] rep = null;
            if (error.networkResponse != null) {
                rep = error.networkResponse.data;
            }
            // A non-empty response body wins over the error message; the bytes become text through
            // the platform default charset.
            if (rep != null && rep.length > 0) {
                responseMessage = new String(rep);
                this.authentication.notifyAuthenticationFailure(this.key, responseMessage);
            } else {
                this.authentication.notifyAuthenticationFailure(this.key, error.getMessage());
            }
        }
    }

}
