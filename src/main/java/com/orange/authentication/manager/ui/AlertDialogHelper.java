/*
 * Builds, shows and then restyles a single-button alert whose title and icon come from an integer
 * action type and whose colours and fonts depend on the design flag. Styling runs only after
 * show(), because the title, message and button views are looked up inside the created dialog.
 * When the context is a WebViewForgottenPassword activity, the OK button also finishes that
 * activity; otherwise it only closes the dialog.
 */
package com.orange.authentication.manager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.orange.vvm.R;

/**
 * Helper class to display an alertdialog
 */
public class AlertDialogHelper {

    /**
     * Show alert dialog
     * @param context context
     * @param message message
     * @param actionType type of alert, selects title and icon
     * @param primaryDesign primary design or not
     */
    protected static void showAlertDialog(Context context, String message, final int actionType, boolean primaryDesign) {

        String messageHelped;
        // In the alternate design, every occurrence of the literal "Norvelle" in the message is
        // replaced by "Kessa" before display; the primary design shows the message unchanged.
        if (!primaryDesign){
            messageHelped = message.replaceAll("Norvelle","Kessa");
        } else  {
            messageHelped = message;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(messageHelped);
        // Not cancelable, so back and outside taps do not close it; the OK button is the only way
        // out.
        builder.setCancelable(false);
        // FinishActivityClickListener casts the context to WebViewForgottenPassword, so it is
        // attached only when that cast holds.
        if (context instanceof WebViewForgottenPassword) {
            builder.setPositiveButton(context.getString(R.string.dialog_button_ok), new FinishActivityClickListener(context));
        } else {
            builder.setPositiveButton(context.getString(R.string.dialog_button_ok), null);
        }
        // Types 0, 1 and 2 select the retry, warning and server-error title and icon; any other
        // value leaves the dialog with no title or icon. The values exclude each other, so at most
        // one branch applies.
        if (actionType == 0) {
            builder.setTitle(context.getString(R.string.dialog_title_please_retry));
            builder.setIcon(primaryDesign ? R.drawable.ic_primary_android_button_optional : R.drawable.ic_alternate_android_button_optional);
        }
        if (actionType == 1) {
            builder.setTitle(context.getString(R.string.dialog_title_warning));
            builder.setIcon(primaryDesign ? R.drawable.ic_primary_android_button_warning : R.drawable.ic_alternate_android_button_warning);
        }
        if (actionType == 2) {
            builder.setTitle(context.getString(R.string.dialog_title_server_error));
            // In the alternate design, type 2 uses the same icon as type 0.
            builder.setIcon(primaryDesign ? R.drawable.ic_primary_android_button_error : R.drawable.ic_alternate_android_button_optional);
        }
        AlertDialog dialog = builder.create();
        // Any exception thrown while showing or styling is caught below, and the method returns
        // normally without rethrowing.
        try {
            dialog.show();

            // Width in dp times density gives pixels, e.g. 360 dp at density 2.0 is 720 px; with a
            // 16 px side margin and a 24 px popup margin the dialog is 720 - 32 - 48 = 640 px
            // wide.
            int screenWidthDp = (int) (context.getResources().getConfiguration().screenWidthDp * context.getResources().getDisplayMetrics().density);
            int sideMargin = context.getResources().getDimensionPixelSize(R.dimen.alertdialog_margin_side);
            int popupSideMargin = context.getResources().getDimensionPixelSize(R.dimen.alertdialog_margin_popup_side);
            int popupWidth = screenWidthDp - (2 * sideMargin) - (2 * popupSideMargin);
            // The window is resized only if it exists; the height still follows the content.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            }
            // The platform title divider is found by resource name at run time and may be absent,
            // hence the null check before making it transparent.
            View v = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (v != null) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }

            TextView titleField = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
            if (primaryDesign) {
                if (titleField != null) {
                    titleField.setTextColor(context.getResources().getColor(R.color.primary_title_font_color));
                }
            } else {
                Typeface fontType = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf");
                if (titleField != null) {
                    titleField.setTypeface(fontType);
                    titleField.setTextColor(context.getResources().getColor(R.color.alternate_title_font_color));
                }
            }

            // android.R.id.message holds the text set with setMessage.
            TextView messageField = dialog.findViewById(android.R.id.message);
            if (primaryDesign) {
                messageField.setTextColor(context.getResources().getColor(R.color.primary_title_font_color));
            } else {
                messageField.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Medium.ttf"));
                messageField.setTextColor(context.getResources().getColor(R.color.alternate_title_font_color));
            }

            // button1 is the positive button, the OK button added above.
            Button button = dialog.findViewById(android.R.id.button1);
            if (primaryDesign) {
                button.setTextColor(context.getResources().getColor(R.color.button_text_color));
                button.setTypeface(null, Typeface.BOLD);
            } else {
                button.setBackgroundColor(context.getResources().getColor(R.color.alternate_button_background_color));
                button.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Sosh-Black.ttf"));
                button.setTextColor(context.getResources().getColor(R.color.alternate_button_text_color));
            }
        } catch ( Exception e ) {
            String message1 = "Exception while configuring alertdialog:" + e.getMessage();
        }
    }
}
