/*
 * Asks for the password of a login passed in the intent and returns the outcome through setResult.
 * Success gives RESULT_OK with the account under "EXTRA_AUTHENTICATION_ACCOUNT_SUCCESS"; otherwise
 * the result is RESULT_CANCELED. onCreate reads the configuration from
 * ClientAuthenticationApiImplTwoScreen, builds the screen and decides whether the fingerprint
 * switch appears. submit, reached from the button or the IME next action, hands the typed password
 * to a LoginAuthenticator, which answers through OnAuthenticationSuccess or OnAuthenticationError
 * because this activity is its listener. The window is marked secure, and the keyboard is hidden
 * on every exit path.
 */
package com.orange.authentication.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.orange.vvm.R;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

/**
 * Screen to enter the password for a given login.
 */
public class PasswordActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener,
		View.OnTouchListener, TextView.OnEditorActionListener, ClientAuthenticationApiListener, ContextProvider, ActionCallback{

	// constants and data
	protected static String SHORT_EXTRA_KEY = "EXTRA_SHORT";
	/**
	 * Intent extra keys shared with SsoSelectorListFragment, which fills them when starting this
	 * screen.
	 */
	protected static String LOGIN_KEY = "LOGIN";
	protected static String TYPE_LISTENER_KEY = "TYPE_LISTENER";
	protected static String LISTENER_FRAGMENT_KEY = "EXTRA_LISTENER_FRAGMENT";
	protected static String LISTENER_MAIN_KEY = "EXTRA_LISTENER_MAIN";

	/**
	 * Read from the "tablet_mode" extra, which is not one of the key constants above.
	 */
	private boolean tabletMode;
	private boolean shortMode;
	private String login;

	private TextInputLayout inputLayout;
    private PasswordEditText passwordField;
	private Button submitButton;
	private ClientAuthenticationApiConfigImpl configuration;
	private Switch showPasswordSwitch;

	private void cancelAndFinish() {
		// Canceled result with no data intent.
		setResult(Activity.RESULT_CANCELED, null);
		hideKeyboard();
		finish();
	}
	
	private void submit() {
		// Now, try to authenticate using the login / password provided
		LoginAuthenticator authenticator = new LoginAuthenticator(configuration,
				this.getContext(), this, tabletMode, this, login, inputLayout.getEditText(),
				null,shortMode, showPasswordSwitch.isChecked());

		// Whether fingerprint login is already set up for this login is read again at each submit
		// and passed to authenticateWithPassword.
		boolean hasfingerprint = LoginAuthenticator.isFingerPrintAvailable2(configuration, login, getApplicationContext());

		// A null password is passed when the layout, its edit text or its text is missing.
		authenticator.authenticateWithPassword(
				(inputLayout != null && inputLayout.getEditText() != null && inputLayout.getEditText().getText() != null) ?
						inputLayout.getEditText().getText().toString() : null, hasfingerprint);
	}

	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		// When nothing has focus, a new unattached View supplies the window token for the hide
		// call.
		if (v == null)
			v = new View(this);
		im.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * On failure, cancels and closes the screen.
	 * @param message the error message
	 */
	@Override
	public void OnAuthenticationError(String message) {
		// Every authentication error ends the screen as canceled; the message is not shown here.
		cancelAndFinish();
	}

	/**
	 * On success, returns the authenticated account to the caller.
	 * @param ise the authenticated account.
	 */
	@Override
	public void OnAuthenticationSuccess(String ise) {
		Intent contentData = new Intent();
		contentData.putExtra("EXTRA_AUTHENTICATION_ACCOUNT_SUCCESS", ise);
		this.setResult(Activity.RESULT_OK, contentData);
		hideKeyboard();
		finish();
	}

	@Override
	public void onAction() {
		// Called by PasswordEditText when back is released before the input method sees it;
		// removes focus from the password field.
		passwordField.clearFocus();

	}
	@Override
	public void afterTextChanged(Editable s) {
		// Nothing to do here
	}
	@Override
	public void beforeTextChanged(CharSequence text, int a, int b,
			int c) {
		// Nothing to do here
	}
	
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first, then the result is set to canceled and the keyboard
		// hidden.
		super.onBackPressed();
		cancelAndFinish();
	}
	
	@Override
	public void onClick(View v) {
		submit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.configuration = ClientAuthenticationApiImplTwoScreen.getConfiguration();
		// Without a configuration the screen closes as canceled before any layout is set, so the
		// rest of onCreate can rely on a non-null configuration.
		if (configuration == null)
		{
			this.getLocalClassName();
			this.getResources().getString(R.string.configuration_missing);
			cancelAndFinish();
			return;
		}

		// When the configuration's design flag is off, the generic theme is applied on top, before
		// the layout is inflated.
		if (!configuration.hasOrangeDesign())
		{
			getTheme().applyStyle(R.style.ClientAuthenticationApiTheme, true);
		}

		// FLAG_SECURE keeps the password screen out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.password_layout);

		LoginActivity.applyScreenSettings(this);
		((TextView) findViewById(R.id.password_header)).setContentDescription(getResources().getString(R.string.enterPassword));

		// Retrieve the login we are supposed to do passwords for
		Intent startingIntent = getIntent();
		this.login = startingIntent.getStringExtra(LOGIN_KEY);
		this.tabletMode = startingIntent.getBooleanExtra("tablet_mode", false);
		this.shortMode = startingIntent.getBooleanExtra(SHORT_EXTRA_KEY, false);

		TextView header = findViewById(R.id.header);
		header.setText(login);
		header.setContentDescription(getResources().getString(R.string.password_connect) + " "+login);

		this.inputLayout = findViewById(R.id.pass_text_input);
		inputLayout.setPasswordVisibilityToggleEnabled(true);
        passwordField = ((PasswordEditText) findViewById(R.id.loginPass));
        passwordField.setKeyCodeListeners(this);
        passwordField.addTextChangedListener(this);
		passwordField.setOnEditorActionListener(this);
		passwordField.setOnTouchListener(this);

		submitButton = findViewById(R.id.submit);
		// Submit starts disabled; onTextChanged enables it once the field holds at least one
		// character.
		submitButton.setEnabled(false);
		if (!configuration.hasOrangeDesign())
		{
			submitButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_action_arrow_right_light_holo));
		}
		submitButton.setOnClickListener(this);

		// Start a forgotten password activity if the forgotten password
		// button is clicked
		Button forgottenPassword = findViewById(R.id.forgottenPass);
		forgottenPassword.setOnClickListener(new ForgottenPasswordClickListener2(this.getContext(), login, tabletMode, configuration.hasOrangeDesign()));
		// A null transformation shows the button label as written, without any transformation such
		// as capitalisation from the style.
		forgottenPassword.setTransformationMethod(null);
		
		ImageView headerImage = findViewById(R.id.imageHeader);
		ImageView footerImage = findViewById(R.id.imageFooter);

		// The footer image is hidden when the configuration has none, and it is always hidden when
		// the design flag is off.
		if (configuration.getImageFooter() == null)
			footerImage.setVisibility(View.GONE);
		
		if (!configuration.hasOrangeDesign())
		{
			headerImage.setImageResource(R.drawable.generic_logo);
			footerImage.setVisibility(View.GONE);
		}


		showPasswordSwitch = findViewById(R.id.switchShort);
			// if fingerprint is available and login is short
			if(FingerprintSupport.isFingerprintAvailable(getApplicationContext()) && shortMode ){
				if (LoginAuthenticator.isFingerPrintAvailable2(configuration, login, getApplicationContext())){
					showPasswordSwitch.setVisibility(View.VISIBLE);
		        	showPasswordSwitch.setChecked(true);

				}
				else {
					if (!AccountStore.containsAccount(login, getApplicationContext())){
						showPasswordSwitch.setVisibility(View.GONE);
						showPasswordSwitch.setChecked(true);
					} else {
						showPasswordSwitch.setVisibility(View.VISIBLE);
						showPasswordSwitch.setChecked(false);
					}
				}

			}
			else{
				showPasswordSwitch.setVisibility(View.GONE);
		        showPasswordSwitch.setChecked(false);
			}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items added.
		return true;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME "next" action submits and consumes the event; other actions get default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			this.submit();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			cancelAndFinish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		hideKeyboard();
		super.onPause();
	}

	@Override
	public void onTextChanged(CharSequence text, int a, int b,
			int c) {
		// Example: typing "a" enables submit, and deleting back to empty disables it again.
		if (text.length() == 0)
			submitButton.setEnabled(false);
		else
			submitButton.setEnabled(true);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == KeyEvent.KEYCODE_BACK) {
			inputLayout.clearFocus();
		}
		// Returning false lets the touch continue to the field's normal handling.
		return false;
	}
	
}
