/*
 * Shows a confirmation dialog whose body is the login followed by " ?". Cancel only closes the
 * dialog. Confirm closes it, stores the login in AccountStore, calls
 * LoginAuthenticator.removeFingerPrintAccount2 for that login, and then tells the fingerprint
 * dialog fragment it was dismissed. When design is false, both buttons get a font loaded from
 * assets, and custom colours and backgrounds.
 */
package com.orange.authentication.manager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.orange.vvm.R;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

public class AlertDialogHelper2 {


    protected static void showConfirmDialog(Context context, boolean design, final String login, final FingerprintDialogFragment dialogFragment) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View confirmationPopupView = inflater.inflate(R.layout.confirmation_popup, null);
        builder.setCancelable(true);
        final Button buttonValidation = confirmationPopupView.findViewById(R.id.validation_button);
        // setPressed only draws the validation button in its pressed state; it does not click it.
        buttonValidation.setPressed(true);
        final Button buttonAnnulation = confirmationPopupView.findViewById(R.id.cancel_button);
        final TextView alertBody = confirmationPopupView.findViewById(R.id.alert_body);
        alertBody.setText(login + " ?");
        builder.setView(confirmationPopupView);
        // The dialog is built before the listeners are attached so the anonymous listeners can
        // capture it and dismiss it.
        final AlertDialog dialog = builder.create();
        if (!design) {
            Typeface typeFaceObj = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf");
            buttonAnnulation.setTypeface(typeFaceObj);
            buttonValidation.setTypeface(typeFaceObj);
            buttonAnnulation.setTextColor(context.getResources().getColor(R.color.cancel_button_text));
            buttonValidation.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.validation_button_background));
            buttonAnnulation.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cancel_button_background));
        }

        buttonAnnulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonValidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The configuration is read when confirm is clicked, not when the dialog is built.
                ClientAuthenticationApiConfigImpl config = ClientAuthenticationApiImplTwoScreen.getConfiguration();
                dialog.dismiss();
                // The login is stored first, then the fingerprint account is removed, and the
                // fragment is notified last, after both.
                AccountStore.addAccount(config, login, context);
                LoginAuthenticator.removeFingerPrintAccount2(config, login, context);
                dialogFragment.onDismissed();
            }
        });
        dialog.show();
    }
}
