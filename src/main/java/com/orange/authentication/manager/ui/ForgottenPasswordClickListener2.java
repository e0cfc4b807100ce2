/*
 * Opens the forgotten-password web screen for a login, passing the mode and design flags. Airplane
 * mode shows a settings prompt instead, and having no network shows an alert instead.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.orange.vvm.R;

public class ForgottenPasswordClickListener2 implements View.OnClickListener {
    private Context context;
    private String login;
    private boolean mode;
    private boolean design;

    protected ForgottenPasswordClickListener2(Context context, String login, boolean mode, boolean design) {
        this.context = context;
        this.login = login;
        this.mode = mode;
        this.design = design;
    }

    @Override
    public void onClick(View v) {
        if (LoginAuthenticator.isAirplaneModeOn(context)) {
            SettingsPromptDialog.showSettingsPrompt(context, design);
        } else if (!LoginAuthenticator.isNetworkAvailable(context)) {
            AlertDialogHelper.showAlertDialog(context, context.getString(R.string.no_network_connection), 0, design);
        } else {
            Intent intent = new Intent(context, WebViewForgottenPassword.class);
            // The extra keys login, mode and design must match the ones the target activity reads.
            intent.putExtra("login", login);
            intent.putExtra("mode", mode);
            intent.putExtra("design", design);
            // NEW_TASK lets startActivity work when the stored context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The lost-password event is sent both as a user action and as an analytics job before
            // the screen starts.
            AnalyticsRule.sendUserAction(context,0L,"didStartLostPasswordJourney",null,"authenticationForm");
            AnalyticsRule.sendAnalyticsJob(context,"didStartLostPasswordJourney",null,"authenticationForm");
            context.startActivity(intent);
        }
    }
}
