/*
 * Dialog button listener that finishes the WebViewForgottenPassword activity it was built with and
 * then drops its reference to it; the constructor casts the context, so any other context type
 * throws ClassCastException.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.DialogInterface;

public class FinishActivityClickListener implements DialogInterface.OnClickListener {
    private WebViewForgottenPassword activity;

    protected FinishActivityClickListener(Context context) {
        activity = (WebViewForgottenPassword)context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        activity = null;
    }
}
