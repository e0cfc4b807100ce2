/*
 * Shows a non-cancelable single-button dialog that either asks for the password or suggests using
 * one, depending on hasPendingPassword, then sizes and styles it after showing. Pressing OK sends
 * control back into the login flow: with a pending password it reports success for the username
 * through the authenticator, otherwise it calls the fingerprint handler's onUsePassword.
 * FingerprintLoginHandler calls this from onRetry and onUsePassword and passes itself as the
 * handler.
 */
package com.orange.authentication.manager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.vvm.R;

/**
 * Helper class to display an alertdialog
 */
public class ConfirmDialogHelper {

    /**
     * Show confirm dialog
     * @param context context
     * @param hasPendingPassword has pending password or not
     * @param primaryDesign primary design or not
     * @param authenticator authenticator
     * @param username username
     * @param listener listener
     * @param fingerprintHandler fingerprint handler/ dialog launcher
     */
    protected static void showConfirmDialog(Context context, final boolean hasPendingPassword, boolean primaryDesign, final LoginAuthenticator authenticator, final String username, final ClientAuthenticationApiListener listener, final FingerprintLoginHandler fingerprintHandler) {
        final String buttonName = context.getString(R.string.dialog_button_ok);
        // The pending flag picks the message: request-password when true, suggest-password when
        // false.
        String message = context.getString(hasPendingPassword ? R.string.dialog_request_password_message : R.string.dialog_suggest_password_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Because the dialog is not cancelable, this click is the only path out of the dialog.
        builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a pending password the login is completed at once; otherwise the handler's
                // onUsePassword runs, which for a handler without a pending password starts the
                // password activity.
                if(hasPendingPassword) {
                    authenticator.notifySuccess(username, listener);
                } else {
                    fingerprintHandler.onUsePassword();
                }
            }
        });

        // The title and icon are always the retry ones, whatever the pending flag.
        builder.setTitle(context.getString(R.string.dialog_title_please_retry));
        builder.setIcon(primaryDesign ? R.drawable.ic_primary_android_button_optional : R.drawable.ic_alternate_android_button_optional);
        final AlertDialog dialog = builder.create();
        // Shown before styling so that the window and the inner views exist when they are looked
        // up.
        dialog.show();

        // Converts the screen width from dp to pixels and subtracts both margin pairs on each
        // side, e.g. 720 - 2*16 - 2*24 = 640 px.
        int screenWidthDp = (int) (context.getResources().getConfiguration().screenWidthDp * context.getResources().getDisplayMetrics().density);
        int sideMargin = context.getResources().getDimensionPixelSize(R.dimen.alertdialog_margin_side);
        int popupSideMargin = context.getResources().getDimensionPixelSize(R.dimen.alertdialog_margin_popup_side);
        int popupWidth = screenWidthDp - (2 * sideMargin) - (2 * popupSideMargin);
        dialog.getWindow().setLayout(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // The divider is looked up by name and may be missing, so it is made transparent only when
        // found.
        View titleDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }

        // The title view is also found by name; in the alternate design the medium font is loaded
        // even when the view is absent.
        TextView titleField = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        if (primaryDesign) {
            if(titleField != null)
                titleField.setTextColor(context.getResources().getColor(R.color.primary_title_font_color));
        } else {
            Typeface fontType = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf");
            if(titleField != null) {
                titleField.setTypeface(fontType);
                titleField.setTextColor(context.getResources().getColor(R.color.alternate_title_font_color));
            }
        }

        TextView messageField = dialog.findViewById(android.R.id.message);
        if (primaryDesign) {
            messageField.setTextColor(context.getResources().getColor(R.color.primary_title_font_color));
        } else {
            messageField.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf"));
            messageField.setTextColor(context.getResources().getColor(R.color.alternate_title_font_color));
        }

        // button1 is the positive OK button created above.
        Button button = dialog.findViewById(android.R.id.button1);
        if (primaryDesign) {
            button.setTextColor(context.getResources().getColor(R.color.button_text_color));
            button.setTypeface(null, Typeface.BOLD);
        } else {
            button.setBackgroundColor(context.getResources().getColor(R.color.alternate_button_background_color));
            button.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf"));
            button.setTextColor(context.getResources().getColor(R.color.alternate_button_text_color));
        }

    }
}
