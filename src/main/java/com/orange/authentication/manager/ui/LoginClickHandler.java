/*
 * Validates the typed login when the button is clicked or the keyboard's Next action fires. A
 * valid login opens the password screen through the selector fragment; otherwise an error appears
 * on the field. Code 4 shows the identifier-required message, and every other non-zero code shows
 * the invalid-format message. Which formats pass depends on the config: email only, phone only, or
 * either, and the phone rules depend on the country header.
 */
package com.orange.authentication.manager.ui;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.orange.vvm.R;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

import java.util.regex.Pattern;

public class LoginClickHandler implements View.OnClickListener, TextView.OnEditorActionListener
{private TextInputLayout inputLayout;
    private ClientAuthenticationApiConfigImpl config;
    private LoginActivity activity;
    private boolean useEmail;
    private SwitchCompat switchView;

    public LoginClickHandler(TextInputLayout layout, ClientAuthenticationApiConfigImpl config, LoginActivity activity, boolean useEmail, SwitchCompat switchView) {
        this.inputLayout = layout;
        this.config = config;
        this.activity = activity;
        this.useEmail = useEmail;
        this.switchView = switchView;
    }

    private static boolean isValidEmail(String host) {
        // Only strings shorter than 79 characters that contain "@" reach the regex.
        if (host != null && host.contains("@") && host.length() < 79) {
            String pattern = "^[a-zA-Z0-9_-]+([.][a-zA-Z0-9_-]+)*@([a-zA-Z0-9-]{2,}[.])+[a-zA-Z0-9-]{2,}$";
            Pattern r = Pattern.compile(pattern);
            return r.matcher(host).matches();
        }
        return false;
    }

    private static boolean isValidPhone(String phone, String code) {
        boolean isValid = false;
        if (phone != null) {
            String regex;
            // code is dereferenced, so the country header must not be null.
            if (code.equals("33")) {
                // Accepts ten digits starting with 06 or 07, or an optional 00, one of the listed
                // codes, then 6 or 7 and eight digits. For example, "0612345678", "33612345678"
                // and "0033612345678" all match.
                regex = "^((06|07)[0-9]{8}|(00){0,1}(33|590|596|594|262|508|681|689|687)(6|7)[0-9]{8})";
            } else {
                // For any other country code, any digits-only string passes.
                regex = "[0-9]+";
            }
            isValid = phone.matches(regex);
        }
        return isValid;
    }

    private static String stripNonDigits(String input) {
        // Example: "+33 6 12" becomes "33612".
        return input.replaceAll("[^0-9]", "");
    }

    private void submitLogin() {
        int inputFormat = validateInput();
        if (inputFormat == 0) {
            activity.getSsoSelectorListFragment().launchPasswordScreen(switchView.isChecked(), activity, getInputText(), useEmail, PasswordActivity.LISTENER_MAIN_KEY);
        } else {
            String errorMessage;
            if (inputFormat == 4) {
                //empty string
                errorMessage = activity.getResources().getString(R.string.identifier_required, ClientAuthenticationApiImplTwoScreen.getConfiguration().getAccountType());
            } else {
                //wrong format
                errorMessage = activity.getResources().getString(R.string.identifier_invalid_format);
            }
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(errorMessage);
            if (Build.VERSION.SDK_INT > 16) {
                // Makes screen readers speak the error.
                inputLayout.announceForAccessibility(errorMessage);
            }
        }
    }

    // 0 if correct
    // 1 if phone required
    // 2 if email required
    // 3 if phone or email required
    // 4 if identifier required
    private int validateInput() {
        int result;
        String input = getInputText();
        if (input != null) {
            // Checks run in a fixed order: email-only, then phone-only, then either format. For
            // phones, isGlobalPhoneNumber checks the raw input and isValidPhone checks its digits.
            if (this.config.hasEmailLoginOnly() && !isValidEmail(input)) {
                result = 2;
            } else if (this.config.hasPhoneNumberLoginOnly() && !(PhoneNumberUtils.isGlobalPhoneNumber(input) && isValidPhone(stripNonDigits(input), this.config.getCountryHeader()))) {
                result = 1;
            } else if (!(isValidEmail(input) || (PhoneNumberUtils.isGlobalPhoneNumber(input) && isValidPhone(stripNonDigits(input), this.config.getCountryHeader())))) {
                result = 3;
            } else {
                result = 0;
            }
        } else {
            // getInputText returns null only for an empty field, so only that case gives code 4.
            result = 4;
        }
        return result;
    }

    protected String getInputText() {
        if (this.config != null && this.inputLayout != null && this.inputLayout.getEditText() != null && this.inputLayout.getEditText().getText() != null && this.inputLayout.getEditText().getText().length() > 0) {
            // Trims and then removes all spaces, so " 06 12 " becomes "0612". Text of only spaces
            // passes the length check and becomes "", so it gets a format error rather than code
            // 4.
            return this.inputLayout.getEditText().getText().toString().trim().replace(" ", "");
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        submitLogin();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Next action submits; other actions return false so the default handling
        // continues.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            submitLogin();
            handled = true;
        }
        return handled;
    }
}
