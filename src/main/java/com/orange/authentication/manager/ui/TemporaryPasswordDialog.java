/*
 * Shows a cancelable dialog saying the password is temporary, or expired when actionType is 2,
 * with one positive button that leads to renewal through ForgottenPasswordClickListener. Before
 * the dialog is built, one analytics event is sent whose name depends on the same type. After
 * show() it resizes the window and restyles the title, message and both standard button slots
 * according to the design flag, in the same way as the other dialog helpers.
 */
package com.orange.authentication.manager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;
import com.orange.vvm.R;

public class TemporaryPasswordDialog {

    /**
     * token, isDebugMode and username are passed only to the renewal click listener; startTime and
     * eventName are used only for the analytics event.
     */
    protected static void showTemporaryPasswordDialog(Context context, String token, boolean primaryDesign, boolean isDebugMode, String username, int actionType, long startTime, String eventName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

        String buttonLabel = context.getString(R.string.button_renew_temporary_password);
        // The temporary message is formatted with the account type read from the shared client
        // configuration.
        String messageLabel = context.getString(R.string.box_temporary_message, ClientAuthenticationApiImplTwoScreen.getConfiguration().getAccountType());
        // Any actionType other than 2 keeps these temporary-password labels and event name.
        String logEvent = "temporaryPassword";
        // Type 2: the temporary password has expired
        if (actionType == 2) {
            buttonLabel = context.getString(R.string.button_renew_expired_password);
            messageLabel = context.getString(R.string.box_expired_password_message);
            logEvent = "temporaryPasswordExpired";
        }

        // The event is sent before the dialog is built, so it is recorded even if showing fails
        // later.
        AnalyticsRule.sendEvent(context, startTime, logEvent, eventName, false);

        builder.setMessage(messageLabel);
        // Unlike the other helpers this dialog is cancelable, so back or an outside tap closes it
        // without starting renewal.
        builder.setCancelable(true);
        // The click listener runs the airplane-mode and network checks before opening the renewal
        // page.
        builder.setPositiveButton(buttonLabel, new ForgottenPasswordClickListener(context, token, primaryDesign, isDebugMode, username));

        builder.setTitle(context.getString(R.string.dialog_title_please_retry));
        builder.setIcon(primaryDesign ? R.drawable.ic_primary_android_button_optional : R.drawable.ic_alternate_android_button_optional);
        AlertDialog dialog = builder.create();
        // Shown before sizing and styling because the window and inner views are only available
        // after show().
        dialog.show();

        // Screen dp times density gives pixels, e.g. 400 dp at density 3.0 is 1200 px; minus 2*40
        // and 2*30 px of margins gives a 1060 px wide dialog.
        int screenWidthDp = (int) (context.getResources().getConfiguration().screenWidthDp * context.getResources().getDisplayMetrics().density);
        int sideMargin = context.getResources().getDimensionPixelSize(R.dimen.alertdialog_margin_side);
        int popupSideMargin = context.getResources().getDimensionPixelSize(R.dimen.alertdialog_margin_popup_side);
        int popupWidth = screenWidthDp - (2 * sideMargin) - (2 * popupSideMargin);
        dialog.getWindow().setLayout(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // The platform title divider is looked up by resource name and made transparent.
        View v = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        v.setBackgroundColor(Color.TRANSPARENT);

        TextView titleField = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        Resources res = context.getResources();
        // The primary design only recolours the title; the alternate design also loads the medium
        // font asset.
        if (primaryDesign) {
            titleField.setTextColor(res.getColor(R.color.primary_title_font_color));
        } else {
            Typeface fontType = Typeface.createFromAsset(res.getAssets(), "fonts/Sosh-Medium.ttf");
            titleField.setTypeface(fontType);
            titleField.setTextColor(context.getResources().getColor(R.color.alternate_title_font_color));
        }

        TextView messageField = dialog.findViewById(android.R.id.message);
        if (primaryDesign) {
            messageField.setTextColor(context.getResources().getColor(R.color.primary_title_font_color));
        } else {
            messageField.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf"));
            messageField.setTextColor(context.getResources().getColor(R.color.alternate_title_font_color));
        }

        // button1 is the positive renewal button.
        Button button = dialog.findViewById(android.R.id.button1);
        Resources resources = context.getResources();
        if (primaryDesign) {
            button.setTextColor(resources.getColor(R.color.button_text_color));
            button.setTypeface(null, Typeface.BOLD);
        } else {
            button.setBackgroundColor(resources.getColor(R.color.alternate_button_background_color));
            button.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf"));
            button.setTextColor(context.getResources().getColor(R.color.alternate_button_text_color));
        }
        // button2 is the negative button slot and is styled the same way as the positive one.
        Button button2 = dialog.findViewById(android.R.id.button2);
        Resources resources2 = context.getResources();
        if (primaryDesign) {
            button2.setTextColor(resources2.getColor(R.color.button_text_color));
            button2.setTypeface(null, Typeface.BOLD);
        } else {
            button2.setBackgroundColor(resources2.getColor(R.color.alternate_button_background_color));
            button2.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf"));
            button2.setTextColor(context.getResources().getColor(R.color.alternate_button_text_color));
        }
    }
}
