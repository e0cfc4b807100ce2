/*
 * Shows a confirmation dialog for removing one SSO account. A single SsoRemoveClickListener serves
 * both buttons and receives the account id, configuration and selector fragment, so the list can
 * be refreshed after the choice. The message takes its account type from the shared two-screen
 * configuration. After show(), the window width is set from the screen width minus margins, and
 * the platform title, divider, message and buttons are restyled according to designMode.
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
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

/**
 * Embedded dialog to collect the user input related to the deletion of an SSO Account.
 */

public class SsoRemoveDialog {

    /**
     * designMode true selects black text, bold accent buttons and the dark icon; false selects
     * light text and font assets.
     */
    protected static void showSsoDialog(Context context, boolean designMode, String accountId, ClientAuthenticationApiConfigImpl configuration, SsoSelectorListFragment selectorFragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

        String positiveText = context.getString(R.string.sso_remove_identity);
        // The account type in the message comes from the static
        // ClientAuthenticationApiImplTwoScreen configuration, not from the configuration
        // parameter.
        String message = context.getString(R.string.sso_delete_identity_prompt, ClientAuthenticationApiImplTwoScreen.getConfiguration().getAccountType());
        String negativeText = context.getString(R.string.sso_remove_cancel);

		// One listener instance for both buttons; it tells them apart by its which argument.
		SsoRemoveClickListener clickListener = new SsoRemoveClickListener(context, accountId, configuration, selectorFragment);

        builder.setMessage(message);
        // A cancel by back press or an outside touch does not reach the click listener, so the
        // list is not refreshed on that path.
        builder.setCancelable(true);
		builder.setNegativeButton(negativeText, clickListener);
        builder.setPositiveButton(positiveText, clickListener);
		builder.setTitle(context.getString(R.string.sso_selector_title));
        // Design of the icon changes depending of the bridge or two-screens design
        builder.setIcon(designMode ? R.drawable.brand_icon_without_text_black : R.drawable.brand_icon_without_text);

        AlertDialog dialog = builder.create();
        // The dialog must be shown before its window and framework views are touched below.
        dialog.show();
        // Screen width in pixels, e.g. 411dp at density 2.625 gives 1078px.
        int screenWidth = (int) (context.getResources().getConfiguration().screenWidthDp * context.getResources().getDisplayMetrics().density);

		// Resize dialog fit properly whith bridge design
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_landscape) * 2
                - context.getResources().getDimensionPixelSize(R.dimen.dialog_margin) * 2;
        // The width is the pixel screen width minus two of each margin, e.g. 1078 − 2×16 − 2×24 =
        // 998px with margins of 16px and 24px; the height wraps its content.
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // The title divider has no public id, so it is found by its platform name and made
        // transparent.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null)).setBackgroundColor(Color.TRANSPARENT);

        // Apply corresponding design if bridge or two screens
        TextView dialogTitle = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        // The title view is also found by platform name and recolored for the chosen design.
        dialogTitle.setTextColor(context.getResources().getColor(designMode ? R.color.black : R.color.text_light));
        if(!designMode) {
            dialogTitle.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf"));
        }

        // The message view has a public id, unlike the title and divider.
        TextView dialogMessage = dialog.findViewById(android.R.id.message);
        dialogMessage.setTextColor(context.getResources().getColor(designMode ? R.color.black : R.color.text_light));
        if(!designMode) {
            dialogMessage.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf"));
        }

        // button1 is the positive button, which removes the identity.
        Button positive = dialog.findViewById(android.R.id.button1);
        if(designMode) {
            positive.setTextColor(context.getResources().getColor(R.color.accent_compat));
            positive.setTypeface(null, Typeface.BOLD);
        } else {
            positive.setBackgroundColor(context.getResources().getColor(R.color.background_light));
            positive.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf"));
            positive.setTextColor(context.getResources().getColor(R.color.accent));
        }

        // button2 is the negative button, which only refreshes the list through the shared
        // listener.
        Button negative = dialog.findViewById(android.R.id.button2);
        if(designMode) {
            negative.setTextColor(context.getResources().getColor(R.color.accent_compat));
            negative.setTypeface(null, Typeface.BOLD);
        } else {
            negative.setBackgroundColor(context.getResources().getColor(R.color.background_light));
            negative.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf"));
            negative.setTextColor(context.getResources().getColor(R.color.accent));
        }
    }
}
