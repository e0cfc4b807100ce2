/*
 * List fragment hosted by LoginActivity that shows stored accounts and starts authentication for
 * the one tapped. loadAccounts reads SSO logins on Android M and later, or stored logins before
 * that, keeps those matching the email-only or phone-only rule, and installs a SsoSelectorAdapter.
 * A long press toggles one expanded row, and tapping that expanded row offers removal instead of
 * signing in. Authentication reports back to this fragment: an error falls back to
 * launchPasswordScreen for the same account, and success is forwarded to LoginActivity.
 * selectedAccount is static, so it is shared across instances of this fragment.
 */
package com.orange.authentication.manager.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.orange.vvm.R;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiConfiguration;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

import java.util.ArrayList;

public class SsoSelectorListFragment extends ListFragment implements
		AdapterView.OnItemLongClickListener, ClientAuthenticationApiListener, ContextProvider {

	/**
	 * The cast assumes the host activity is a LoginActivity.
	 */
	private LoginActivity getLoginActivity() {
		return (LoginActivity) this.getActivity();
	}
	
	/**
	 * Marks that no row is expanded.
	 */
	public static int NO_POSITION = -1;
	private int expandedPosition;
	private ArrayList<LoginEntry> accounts;
	/**
	 * Set on item click and cleared by loadAccounts; OnAuthenticationError reads it to retry that
	 * account.
	 */
	private static String selectedAccount;

	/**
	 * @return 1 if fingerprint authentication is available for the login, 0 otherwise
	 */
	private int checkAccountState(ClientAuthenticationApiConfigImpl configuration, String login) {

		// Gives the 1 or 0 state stored in each LoginEntry.
		return LoginAuthenticator.isFingerPrintAvailable2(configuration, login, getActivity().getApplicationContext())? 1: 0;
	}

	@Override
	public void OnAuthenticationError(String errorMessage) {
		Activity context = this.getActivity();
		boolean tabletMode = ClientAuthenticationApiImplTwoScreen.isTabletDevice(context);
		// Opens the password screen in short mode with the fragment listener key, so request code
		// 2051 is used and the fingerprint shortcut, which needs the main key, is skipped.
		this.launchPasswordScreen(true, context, selectedAccount, tabletMode, PasswordActivity.LISTENER_FRAGMENT_KEY);
	}

	/**
	 * Forwards the successful authentication to the login activity.
	 * @param ise the authenticated account.
	 */
	@Override
	public void OnAuthenticationSuccess(String ise) {
		getLoginActivity().OnAuthenticationSuccess(ise);
	}
	

	@Override
	public Context getContext() {
		return this.getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The long-click listener needs the list view, which exists only now; accounts are loaded
		// afterwards.
		getListView().setOnItemLongClickListener(this);
		this.loadAccounts();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientAuthenticationApiImplTwoScreen.getConfiguration();
		View rootView = inflater.inflate(R.layout.account_layout, container, false);

		// A fresh view starts with no row expanded.
		expandedPosition = -1;
		return rootView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// Example: long press on row 2 expands it, a second long press collapses it, and a long
		// press on row 3 moves the expansion there; the adapter refresh redraws the rows.
		if (expandedPosition == position)
			this.resetExpandedPosition();
		else
			expandedPosition = position;
		
		((SsoSelectorAdapter) getListAdapter()).notifyDataSetChanged();
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Context context = v.getContext();
		ClientAuthenticationApiConfigImpl configuration = ClientAuthenticationApiImplTwoScreen.getConfiguration();
		boolean tabletMode = ClientAuthenticationApiImplTwoScreen.isTabletDevice(context);
		// Stops early when no account list has been loaded.
		if (accounts == null || accounts.size() < position) return;
		if (position != expandedPosition)
		{
			// Stored statically so OnAuthenticationError can retry the same login.
			selectedAccount = accounts.get(position).getLoginName();

			LoginAuthenticator authenticator = new LoginAuthenticator(configuration,context, this, tabletMode, this);

			// On M and later the SSO identity path is used, otherwise the stored-login path,
			// matching the source chosen in loadAccounts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				LoginAuthenticator.authenticateWithSsoIdentity(this, authenticator, configuration, selectedAccount, context);
			}else {
				LoginAuthenticator.authenticateStoredFromUi(this, authenticator, configuration, selectedAccount, context);
			}
		}
		// The expanded entry was clicked again
		else if (position != NO_POSITION)
		{
			// bring up the dialog to remove this account
			SsoRemoveDialog.showSsoDialog(context,configuration.hasOrangeDesign(), accounts.get(position).getLoginName(), configuration, this );
		}
	}
	
	protected int getExpandedPosition() {
		return expandedPosition;
	}
	
	protected boolean hasAccounts() {
		return (this.getListAdapter() != null && this.getListAdapter().getCount() > 0);
	}
	
	protected boolean isHeaderVisible() {
		LinearLayout messageLayout = getActivity().findViewById(R.id.layout_sso_message);
		if (messageLayout.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}
	
	protected void launchPasswordScreen(boolean shortMode, Context context, String login,
			boolean tabletMode, String type_listener) {
		
		ClientAuthenticationApiConfigImpl configuration = ClientAuthenticationApiImplTwoScreen.getConfiguration();
		// The login is formatted with the country header, and only the formatted form is used
		// below.
		String loginFormatted = LoginAuthenticator.formatLocalNumber(configuration.getCountryHeader(), login);
		int resultCode;
		ClientAuthenticationApiListener looListener;
		// The main key routes results to LoginActivity with request code 2050; any other key
		// routes them to this fragment with 2051.
		if (type_listener.equals(PasswordActivity.LISTENER_MAIN_KEY)) {
			looListener = getLoginActivity();
			resultCode = 2050;
		} else {
			looListener = this;
			resultCode = 2051;
		}

        // A fingerprint retry happens only when all four hold: main listener, short mode, usable
        // fingerprint support, and fingerprint set up for the formatted login. Otherwise the
        // password activity starts.
        if ((type_listener.equals(PasswordActivity.LISTENER_MAIN_KEY)) && shortMode && FingerprintSupport.isFingerprintAvailable(context) && LoginAuthenticator.isFingerPrintAvailable2(configuration,loginFormatted, context ) ){
			LoginAuthenticator authenticator = new LoginAuthenticator(configuration, context,
					looListener, tabletMode, getLoginActivity(), loginFormatted, null,null, shortMode, true);
			FingerprintLoginHandler handler = new FingerprintLoginHandler( context,authenticator, loginFormatted,looListener, shortMode);
			handler. retryFingerprint(configuration.hasOrangeDesign(),loginFormatted,context );

		} else {

			final Intent captchaActivity;
			if (tabletMode) {
				captchaActivity = new Intent(context, PasswordActivityTablet.class);
			} else {
				captchaActivity = new Intent(context, PasswordActivity.class);
			}

			captchaActivity.putExtra(PasswordActivity.LOGIN_KEY,loginFormatted);
			captchaActivity.putExtra("tablet_mode", tabletMode);
			captchaActivity.putExtra(PasswordActivity.TYPE_LISTENER_KEY, type_listener);
			captchaActivity.putExtra(PasswordActivity.SHORT_EXTRA_KEY, shortMode);
			((LoginActivity)context).startActivityForResult(captchaActivity, resultCode);
		}
	}
	

	protected void loadAccounts() {
		ClientAuthenticationApiConfigImpl configuration = ClientAuthenticationApiImplTwoScreen.getConfiguration();

		final String[] accountNames =
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				? LoginAuthenticator.getSsoLogins(configuration, this.getActivity().getApplicationContext())
				: LoginAuthenticator.getStoredLogins(configuration, this.getActivity().getApplicationContext());

		
		int state;
		// Each reload clears the previous selection.
		selectedAccount = null;

		accounts = new ArrayList<LoginEntry>();

		if (accountNames != null && accountNames.length > 0) {
			for (int i = 0; i< accountNames.length; i++) {
				state = this.checkAccountState(configuration,accountNames[i]);

				// With neither restriction every login is kept. Email-only is tested first, so it
				// wins when both flags are set.
				boolean check = true;
				if (configuration.hasEmailLoginOnly())
				{
					check = LoginAuthenticator.isEmail(accountNames[i]);
				}
				else if (configuration.hasPhoneNumberLoginOnly())
				{
					check = LoginAuthenticator.isPhoneNumber(accountNames[i], configuration.getCountryHeader());
				}
				if (check)
				{
					accounts.add(new LoginEntry(accountNames[i], state, configuration.getCountryHeader()));
				}
			}
		}

		setListAdapter(new SsoSelectorAdapter(getActivity(), accounts, this));

		//updating message
		if (accounts.size()==0){
			updateHeaderVisibility(false);
		}
		else{
			updateHeaderVisibility(true);
		}
	}

	protected void resetExpandedPosition() {
		expandedPosition = SsoSelectorListFragment.NO_POSITION;
	}

	protected void updateHeaderVisibility(boolean show) {
		LinearLayout header = (LinearLayout) getActivity()
				.findViewById(R.id.layout_sso_message);
		TextView message = getActivity().findViewById(R.id.no_account_txt);
		TextView addLabel = this.getActivity().findViewById(R.id.add_other_account);
		TextView loginMessage = getActivity().findViewById(R.id.login_message);
		ClientAuthenticationApiConfiguration configuration = ClientAuthenticationApiImplTwoScreen
				.getConfiguration();
		// The login message text is refreshed with the account type in both branches.
		loginMessage.setText(getActivity().getResources().getString(R.string.login_message_format, configuration.getAccountType()));
		if (show) {
			header.setVisibility(View.VISIBLE);
			message.setText(getActivity().getApplicationContext().getResources().getString(R.string.sso_message_format, configuration.getAccountType()));
			this.getActivity().findViewById(R.id.menu_sign_out).setVisibility(View.GONE);
			this.getActivity().findViewById(R.id.checkbox_message)
					.setVisibility(View.GONE);
			// INVISIBLE hides the login message but keeps its space in the layout.
			loginMessage.setVisibility(View.INVISIBLE);
		} else {
			header.setVisibility(View.GONE);
			// The add-account label is set only when the adapter holds no rows.
			if (!hasAccounts()) {
				addLabel.setText(getActivity().getApplicationContext().getResources()
						.getString(R.string.add_account_format, configuration.getAccountType()));
			}
			this.getActivity().findViewById(R.id.menu_sign_out).setVisibility(View.VISIBLE);
			this.getActivity().findViewById(R.id.checkbox_message)
					.setVisibility(View.VISIBLE);

			CompoundButton checkbox = this.getActivity().findViewById(R.id.checkbox_message);

			// The login message is visible exactly when the checkbox is unchecked.
			if (!checkbox.isChecked())
				loginMessage.setVisibility(View.VISIBLE);
			else
				loginMessage.setVisibility(View.INVISIBLE);
		}
	}

}
