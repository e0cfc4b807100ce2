/*
 * Runs the identifier step of sign-in. onCreate reads the shared configuration and the intent
 * extras, restores or adds the account-list fragment, and wires the login field, next button and
 * stay-signed switch to helper listeners. Those helpers validate the input and open the password
 * screen. Every ending passes through OnAuthenticationSuccess or OnAuthenticationError: each tells
 * the caller's registered listener once, sets the activity result in result mode, and finishes.
 * Password-screen results return through onActivityResult and join the success path.
 */
package com.orange.authentication.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiAnalyticsListener;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;
import com.orange.authentication.manager.highLevelApi.client.impl.ListenerRegistry;
import com.orange.vvm.R;

/**
 * Identifier screen started by signInWithUI: the saved accounts (SsoSelectorListFragment) and the
 * login field, which opens the password screen. The outcome goes to the caller's listener, found
 * in ListenerRegistry under the CALLER_PID extra, or back as the activity result in
 * start_activity_for_result_mode.
 */
public class LoginActivity extends AppCompatActivity implements ClientAuthenticationApiListener, ContextProvider, ActionCallback {

    /**
     * The fragment is added under this tag so that onCreate can find it again after the activity
     * is recreated.
     */
    private static final String SSO_FRAGMENT_TAG = "sso_selector";

    /**
     * The key into ListenerRegistry; it is -1 when the intent lacks the extra.
     */
    private int callerPid;
    /**
     * When true, the outcome is also returned through setResult before finish.
     */
    private boolean resultMode;
    private SsoSelectorListFragment ssoSelectorListFragment;
    private LoginEditText loginField;

    /**
     * Outside tablet mode (the "tablet_mode" extra) the screen is locked to portrait.
     */
    static void applyScreenSettings(Activity activity) {
        if (!activity.getIntent().getBooleanExtra(ClientAuthenticationApiImplTwoScreen.TABLET_MODE, false)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientAuthenticationApiConfigImpl configuration = ClientAuthenticationApiImplTwoScreen.getConfiguration();
        // The library theme is forced over the activity's own only when hasOrangeDesign is false.
        // This has to happen before setContentView so that the inflated views pick up the style.
        if (!configuration.hasOrangeDesign()) {
            getTheme().applyStyle(R.style.ClientAuthenticationApiTheme, true);
        }
        setContentView(R.layout.activity_login_auth);
        applyScreenSettings(this);

        Intent intent = getIntent();
        callerPid = intent.getIntExtra("CALLER_PID", -1);
        resultMode = intent.getBooleanExtra(ClientAuthenticationApiImplTwoScreen.START_ACTIVITY_FOR_RESULT_MODE, false);
        boolean tabletMode = intent.getBooleanExtra(ClientAuthenticationApiImplTwoScreen.TABLET_MODE, false);

        // After recreation the fragment manager has already restored the fragment, so looking it
        // up by tag avoids adding a second copy to the container.
        ssoSelectorListFragment = (SsoSelectorListFragment) getFragmentManager().findFragmentByTag(SSO_FRAGMENT_TAG);
        if (ssoSelectorListFragment == null) {
            ssoSelectorListFragment = new SsoSelectorListFragment();
            getFragmentManager().beginTransaction().add(R.id.sso_list_container, ssoSelectorListFragment, SSO_FRAGMENT_TAG).commit();
        }

        TextView title = findViewById(R.id.login_title);
        title.setText(configuration.getTitle());
        ((TextView) findViewById(R.id.menu_sign_out)).setText(configuration.getHelpMessage(this));

        SwitchCompat staySignedSwitch = findViewById(R.id.checkbox_message);
        TextView hint = findViewById(R.id.login_message);
        AccountToggleHelper toggleHelper = new AccountToggleHelper(title, (LinearLayout) findViewById(R.id.layout_sso_message),
                hint, staySignedSwitch, configuration.getTitle(), this);
        staySignedSwitch.setOnCheckedChangeListener(toggleHelper);
        // This runs after the listener is attached. If the configured default differs from the
        // switch's initial state, toggleHelper runs for it as well.
        staySignedSwitch.setChecked(configuration.hasDefaultStaySignedOptIn());

        TextInputLayout inputLayout = findViewById(R.id.login_text_input);
        Button nextButton = findViewById(R.id.login_next);
        RelativeLayout otherAccountLayout = findViewById(R.id.other_account_layout);
        FieldValidationWatcher watcher = new FieldValidationWatcher(inputLayout, nextButton, otherAccountLayout, toggleHelper, staySignedSwitch, hint);
        // Passed as the handler's fourth argument, which it hands to launchPasswordScreen as its
        // tablet mode.
        LoginClickHandler clickHandler = new LoginClickHandler(inputLayout, configuration, this, tabletMode, staySignedSwitch);

        // The watcher receives text, focus and touch events, and the click handler serves the
        // keyboard action, so the Next button and the IME action launch the password screen the
        // same way.
        loginField = findViewById(R.id.login_field);
        loginField.configureInput(this, configuration.hasPhoneNumberLoginOnly());
        loginField.addTextChangedListener(watcher);
        loginField.setOnFocusChangeListener(watcher);
        loginField.setOnTouchListener(watcher);
        loginField.setOnEditorActionListener(clickHandler);
        // The field is prefilled after the watcher is attached, so a preset login goes through the
        // same validation as typed text.
        if (configuration.getLogin() != null) {
            loginField.setText(configuration.getLogin());
        }
        nextButton.setOnClickListener(clickHandler);
        // Tapping the other-account area only moves focus to the login field.
        otherAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginField.requestFocus();
            }
        });

        TextView nsruLink = findViewById(R.id.nsru_link);
        // The sign-up link becomes visible and clickable only when the configuration enables it.
        if (configuration.getNsruConfiguration().isEnabled()) {
            nsruLink.setVisibility(View.VISIBLE);
            nsruLink.setOnClickListener(new NsruClickListener(this, tabletMode, configuration.hasOrangeDesign()));
        }
    }

    SsoSelectorListFragment getSsoSelectorListFragment() {
        return ssoSelectorListFragment;
    }

    /**
     * The account list is back in front: the keyboard goes away.
     */
    void onSelectorCollapsed() {
        // Hides the keyboard attached to the login field's window; flag 0 hides it however it was
        // shown.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(loginField.getWindowToken(), 0);
    }

    /**
     * Back released while the keyboard is up: the field gives up its focus.
     */
    @Override
    public void onAction() {
        // Dropping focus lets the field's focus listener, the watcher, react to the change.
        loginField.clearFocus();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Results of the password screen: 2049 from the fingerprint fall-back, 2050 from this
     * screen's login field, 2051 from a saved account whose replay failed. A cancelled password
     * screen leaves the user here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a non-OK result or a missing data intent falls through, and the
        // user stays on this screen. The login read from the extra may be null.
        if ((requestCode == 2049 || requestCode == 2050 || requestCode == 2051) && resultCode == Activity.RESULT_OK && data != null) {
            OnAuthenticationSuccess(data.getStringExtra("EXTRA_AUTHENTICATION_ACCOUNT_SUCCESS"));
        }
    }

    @Override
    public void OnAuthenticationSuccess(String login) {
        // The listener is removed before it is called, so a second outcome for the same pid finds
        // none and the caller hears the result only once.
        ClientAuthenticationApiListener listener = ListenerRegistry.getListener(callerPid);
        ListenerRegistry.removeListener(callerPid);
        if (listener != null) {
            listener.OnAuthenticationSuccess(login);
        }
        // Outside result mode the activity finishes with its default result.
        if (resultMode) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_AUTHENTICATION_ACCOUNT_SUCCESS", login));
        }
        finish();
    }

    @Override
    public void OnAuthenticationError(String message) {
        ClientAuthenticationApiListener listener = ListenerRegistry.getListener(callerPid);
        ListenerRegistry.removeListener(callerPid);
        if (listener != null) {
            listener.OnAuthenticationError(message);
        }
        if (resultMode) {
            // In result mode a failure returns RESULT_CANCELED with no data.
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Leaving the screen ends the sign-in as cancelled.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The error path finishes the activity instead and
        // gives the caller the cancel action as the message.
        OnAuthenticationError(ClientAuthenticationApiAnalyticsListener.userAction_authenticationCancelled);
    }
}
