/*
 * On click, opens the NsruWebView screen with the mode and design flags. Airplane mode shows a
 * settings prompt instead, and having no network shows an alert instead.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.orange.vvm.R;

public class NsruClickListener implements View.OnClickListener {
    private Context context;
    private boolean mode;
    private boolean design;

    protected NsruClickListener(Context context, boolean mode, boolean design) {
        this.context = context;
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
            Intent intent = new Intent(context, NsruWebView.class);
            intent.putExtra("mode", mode);
            intent.putExtra("design", design);
            // NEW_TASK lets startActivity work when the stored context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
