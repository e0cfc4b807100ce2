/*
 * Handles both buttons of the SSO account removal dialog: the positive button removes the account,
 * and any button then refreshes the selector list.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;

/**
 * OnClickListener for the buttons of the SSO identity removal dialog
 */

public class SsoRemoveClickListener implements DialogInterface.OnClickListener {

	private Context context;
	private String accountId;
	private ClientAuthenticationApiConfigImpl configuration;
	private SsoSelectorListFragment selectorFragment;

	protected SsoRemoveClickListener(Context context, String accountId,
									 ClientAuthenticationApiConfigImpl configuration,
									 SsoSelectorListFragment selectorFragment) {
		super();
		this.context = context;
		this.accountId = accountId;
		this.configuration = configuration;
		this.selectorFragment = selectorFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button removes anything; the negative button still runs the refresh
		// below.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// On API 23 and later the identity is also removed from AccountStore; older versions
			// only drop the stored identity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				LoginAuthenticator.removeSsoIdentity2(configuration, context, accountId);
				AccountStore.removeAccount(accountId, context);
			} else {
				LoginAuthenticator.removeStoredIdentity2(configuration, context, accountId);
			}
		}
		// The expanded position is reset before reloading, so no row stays highlighted at an index
		// that may now point to another account; notifyDataSetChanged then redraws the rows.
		selectorFragment.resetExpandedPosition();
		selectorFragment.loadAccounts();
		final SsoSelectorAdapter adapter = (SsoSelectorAdapter) selectorFragment.getListAdapter();
        adapter.notifyDataSetChanged();
    }
}
