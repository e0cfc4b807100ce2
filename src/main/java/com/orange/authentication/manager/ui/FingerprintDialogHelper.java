/*
 * Shows a full-screen dialog, inflated from the fingerprint layout, that offers cancel and retry.
 * Cancel, and any other cancellation of the dialog, both go through dismissAndSucceed: the stored
 * fingerprint account for the username is removed and success is reported to the listener. Retry
 * dismisses the dialog and builds a new FingerprintLoginHandler from the same arguments, which
 * starts the fingerprint prompt again. When the configuration's design flag is false, fonts,
 * colours, logos and button backgrounds switch to the alternate set.
 */
package com.orange.authentication.manager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.vvm.R;

public class FingerprintDialogHelper {

    /**
     * pendingPassword, tabletMode and keepSession are used only to rebuild the handler when retry
     * is pressed.
     */
    protected static void showDialog(final Context context, final ClientAuthenticationApiConfigImpl configuration, final LoginAuthenticator authenticator, final String username, final ClientAuthenticationApiListener listener, final String pendingPassword, final boolean tabletMode, final boolean keepSession) {
        // The fullscreen no-action-bar theme makes the inflated layout fill the screen instead of
        // appearing as a small alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_NoActionBar_Fullscreen);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.layout_fingerprint_dialog_fragment, null);

        final Button cancelButton = view.findViewById(R.id.button_cancel);

        final Button retryButton = view.findViewById(R.id.button_retry);
        // The retry button starts in the pressed visual state.
        retryButton.setPressed(true);

        TextView scannerTextView = view.findViewById(R.id.fingerprint_description);
        String contentDescription = context.getResources().getString(R.string.contentdesc_fingerprint_dialog);
        scannerTextView.setContentDescription(contentDescription);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The builder is left cancelable, so a back press ends up here and has the same effect as
        // the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissAndSucceed(dialog, authenticator, username, listener, configuration, context);
            }
        });

        ((TextView)view.findViewById(R.id.fingerprint_description)).setGravity(Gravity.CENTER);

        // Alternate design only: the primary design keeps the colours and logos defined in the
        // layout.
        if (!configuration.hasOrangeDesign()){
            Typeface fontType = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf");
            cancelButton.setTypeface(fontType);
            retryButton.setTypeface(fontType);

            cancelButton.setTextColor(context.getResources().getColor(R.color.alternate_secondary_button_text_color));

            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.lightGrey));

            ImageView mainLogo = view.findViewById(R.id.main_logo);
            ImageView secondaryLogo = view.findViewById(R.id.secondary_logo);

            mainLogo.setImageResource(R.drawable.logo_alternate);
            // The secondary logo is hidden, leaving the alternate main logo alone in the toolbar.
            secondaryLogo.setVisibility(View.GONE);
            ((ImageView)view.findViewById(R.id.fingerprint_icon)).setImageResource(R.drawable.ic_action_fingerprint_alternate);

            retryButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_button_alternate_light));
            cancelButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_button_transparent_alternate_light));
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAndSucceed(dialog, authenticator, username, listener, configuration, context);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first so the new fingerprint prompt does not stack on
                // top of it.
                dialog.dismiss();
                FingerprintLoginHandler fingerprintLoginHandler = new FingerprintLoginHandler(context, authenticator, username, listener, pendingPassword, tabletMode, keepSession);
                // authenticateWithFingerprint clears the stored accounts and shows the prompt only
                // if a cipher can be created; if not, nothing further is shown.
                fingerprintLoginHandler.authenticateWithFingerprint(configuration.hasOrangeDesign(), username, context);
            }
        });
        dialog.show();
    }

    /**
     * Order: close the dialog, drop the stored fingerprint account for this username, then report
     * the login as successful.
     */
    private static void dismissAndSucceed(AlertDialog dialog, LoginAuthenticator authenticator, String username, ClientAuthenticationApiListener listener, ClientAuthenticationApiConfigImpl configuration, Context context) {
        dialog.dismiss();
        LoginAuthenticator.removeFingerPrintAccount2(configuration, username, context);
        authenticator.notifySuccess(username, listener);
    }
}
