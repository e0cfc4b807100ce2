/*
 * Builds and shows an alert asking the user to open system settings to set up a fingerprint. The
 * positive button uses OpenSettingsClickListener, and the negative button only closes the dialog.
 * After show(), the code resizes the window and restyles the platform's title, divider, message
 * and button views. designMode true gives black text, bold accent buttons and the dark icon; false
 * gives light text, font assets and a light button background.
 */
package com.orange.authentication.manager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.orange.vvm.R;

/**
 * Embedded dialog to prompt the user to open the system settings.
 */

public class SettingsPromptDialog {

    /**
     * designMode true is one visual design, false the other; the branches below select colors,
     * fonts and icon from it.
     */
    protected static void showSettingsPrompt(Context context, boolean designMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

        String openSettingsMessage = context.getString(R.string.sso_setup_authenticate_button);
        String enableFingerprintMessage = context.getString(R.string.fingerprint_prompt_settings);
        String cancelMessage = context.getString(R.string.fingerprint_settings_cancel);

        OpenSettingsClickListener clickListener = new OpenSettingsClickListener(context);

        builder.setMessage(enableFingerprintMessage);
        builder.setCancelable(true);
        // A null listener means the cancel button only dismisses.
        builder.setNegativeButton(cancelMessage, null);
        builder.setPositiveButton(openSettingsMessage, clickListener);
        builder.setTitle(context.getString(R.string.sso_selector_title));
        // Design of the icon changes depending of the bridge or two-screens design
        builder.setIcon(designMode ? R.drawable.brand_icon_without_text_black : R.drawable.brand_icon_without_text);
        AlertDialog dialog = builder.create();
        // show() must come first: the framework views looked up below by id exist only once the
        // dialog has been created and shown.
        dialog.show();
        // Converts the screen width to pixels, e.g. 360dp at density 3.0 gives 1080px.
        int screenWidth = (int) (context.getResources().getConfiguration().screenWidthDp * context.getResources().getDisplayMetrics().density);

        // Resize dialog fit properly whith bridge design
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_landscape) * 2
                - context.getResources().getDimensionPixelSize(R.dimen.dialog_margin) * 2;
        // The width subtracts twice each margin dimension, e.g. 1080 − 2×16 − 2×24 = 1000px with
        // margins of 16px and 24px; the height wraps its content.
        if(dialog.getWindow() != null) {
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        }

        // The title divider is not in public android.R.id, so it is looked up by name in the
        // platform package and made transparent.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null)).setBackgroundColor(Color.TRANSPARENT);

        // Apply corresponding design if bridge or two screens
        TextView dialogTitle = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        // The title is also looked up by platform name; only its color and font change.
        dialogTitle.setTextColor(context.getResources().getColor(designMode ? R.color.black : R.color.text_light));
        if(!designMode) {
            dialogTitle.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf"));
        }

        TextView dialogMessage = dialog.findViewById(android.R.id.message);
        dialogMessage.setTextColor(context.getResources().getColor(designMode ? R.color.black : R.color.text_light));
        if(!designMode) {
            dialogMessage.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf"));
        }

        // button1 is the platform id of the positive button and button2 of the negative one.
        Button positive = dialog.findViewById(android.R.id.button1);
        if(designMode) {
            positive.setTextColor(context.getResources().getColor(R.color.accent_compat));
            positive.setTypeface(null, Typeface.BOLD);
        } else {
            // Non-design mode paints an opaque light background behind the button and uses the
            // heavier font asset.
            positive.setBackgroundColor(context.getResources().getColor(R.color.background_light));
            positive.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf"));
            positive.setTextColor(context.getResources().getColor(R.color.accent));
        }

        Button negative = dialog.findViewById(android.R.id.button2);
        if(designMode) {
            negative.setTextColor(context.getResources().getColor(R.color.accent_compat));
            negative.setTypeface(null, Typeface.BOLD);
        } else {
            // Same styling as the positive button, so both actions look alike.
            negative.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf"));
            negative.setTextColor(context.getResources().getColor(R.color.accent));
            negative.setBackgroundColor(context.getResources().getColor(R.color.background_light));
        }

    }
}
