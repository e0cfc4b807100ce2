/*
 * Dialog button listener that opens the forgotten-password web activity once connectivity allows
 * it. With airplane mode on it shows a settings prompt, with no network it shows a retry alert,
 * and only otherwise does it start the activity. Two analytics calls are sent just before the
 * activity starts.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.orange.vvm.R;

public class ForgottenPasswordClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private String token;
    private boolean primaryDesign;
    private boolean debugMode;
    private String accountLogin;

    protected ForgottenPasswordClickListener(Context context, String token, boolean primaryDesign, boolean debugMode, String accountLogin) {
        this.context = context;
        this.token = token;
        this.primaryDesign = primaryDesign;
        this.debugMode = debugMode;
        this.accountLogin = accountLogin;
    }

    private void startForgottenPasswordActivity() {
        Intent intent = new Intent(context, WebViewForgottenPassword.class);
        // The TEMPORARY_PWD_EXPIRED value is a marker, not a url, so no url extra is added for it;
        // any other token, including null, is passed as the url.
        if (!"TEMPORARY_PWD_EXPIRED".equals(token)) {
            intent.putExtra("url", token);
        }
        if(accountLogin != null) {
            intent.putExtra("login", accountLogin);
        }
        intent.putExtra("mode", debugMode);
        intent.putExtra("design", primaryDesign);
        // NEW_TASK is needed because startActivity is called on a plain Context, which may not be
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AnalyticsRule.sendUserAction(context, 0L, "didStartPersonalizationJourney", null, "authenticationForm");
        AnalyticsRule.sendAnalyticsJob(context, "didStartPersonalizationJourney", null, "authenticationForm");
        context.startActivity(intent);
        context = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (LoginAuthenticator.isAirplaneModeOn(context)) {
            SettingsPromptDialog.showSettingsPrompt(context, primaryDesign);
        } else if (!LoginAuthenticator.isNetworkAvailable(context)) {
            AlertDialogHelper.showAlertDialog(context, context.getString(R.string.cannot_load_pages), 0, primaryDesign);
        } else {
            startForgottenPasswordActivity();
        }
    }
}
