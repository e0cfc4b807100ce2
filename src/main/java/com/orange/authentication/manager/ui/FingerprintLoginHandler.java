package com.orange.authentication.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

import javax.crypto.Cipher;

/**
 * Fingerprint login handler
 */
public class FingerprintLoginHandler implements FingerprintCallback {
    /** context */
    private Context context;
    /** login controller */
    private LoginAuthenticator controller;
    /** username */
    private String username;
    /** listener for authentication */
    private ClientAuthenticationApiListener listener;
    /** pending password to use for authentication */
    private String pendingPassword;
    /** does it have a pending password*/
    private boolean hasPendingPassword = false;

    private ClientAuthenticationApiConfigImpl configuration;
    /** tablet mode */
    private boolean tabletMode;
    /** keep session */
    private boolean keepSession;

    /**
     * Fingerprint login handler
     * @param context context
     * @param controller logincontroller
     * @param username username
     * @param listener listener
     * @param pendingPassword pendingPassword
     * @param tabletMode tabletMode
     * @param keepSession keepSession
     */
    protected FingerprintLoginHandler(Context context, LoginAuthenticator controller, String username, ClientAuthenticationApiListener listener, String pendingPassword, boolean tabletMode, boolean keepSession) {
        this.init(context, controller, username, listener, pendingPassword, tabletMode, keepSession);
    }

    /**
     * Fingerprint login handler
     * @param context context
     * @param controller controller
     * @param username username
     * @param listener listener
     * @param keepSession keepSession
     */
    protected FingerprintLoginHandler(Context context, LoginAuthenticator controller, String username, ClientAuthenticationApiListener listener, boolean keepSession) {
        this.init(context, controller, username, listener, null, false, keepSession);
    }

    /**
     * Initialize login handler
     * @param context context
     * @param controller controller
     * @param username username
     * @param listener listener
     * @param pendingPassword pendingPassword
     * @param tabletMode tabletMode
     * @param keepSession keepSession
     */
    private void init(Context context, LoginAuthenticator controller, String username, ClientAuthenticationApiListener listener, String pendingPassword, boolean tabletMode, boolean keepSession) {
        this.context = context;
        this.controller = controller;
        this.username = username;
        this.listener = listener;
        this.pendingPassword = pendingPassword;
        this.tabletMode = tabletMode;
        this.keepSession = keepSession;
        if (pendingPassword != null) {
            this.hasPendingPassword = true;
        }
        this.configuration = ClientAuthenticationApiImplTwoScreen.getConfiguration();
    }

    /**
     * Show fingerprint dialog
     * @param cipher cipher
     * @param primaryDesign primaryDesign
     * @param accountName accountName
     */
    private void showFingerprintDialog(Cipher cipher, boolean primaryDesign, String accountName) {
        FingerprintDialogFragment newFragment = new FingerprintDialogFragment();
        newFragment.configure(this, primaryDesign, accountName, new FingerprintManager.CryptoObject(cipher), hasPendingPassword);
        newFragment.show(((Activity)context).getFragmentManager(), "fingerprint");
    }

    /**
     * Start password activity
     */
    private void startPasswordActivity() {
        Intent intent;
        if (tabletMode) {
            intent = new Intent(context, PasswordActivityTablet.class);
        } else {
            intent = new Intent(context, PasswordActivity.class);
        }

        if (listener instanceof SsoSelectorListFragment) {
            intent.putExtra(PasswordActivity.TYPE_LISTENER_KEY, PasswordActivity.LISTENER_FRAGMENT_KEY);
        } else {
            intent.putExtra(PasswordActivity.TYPE_LISTENER_KEY, PasswordActivity.LISTENER_MAIN_KEY);
        }
        intent.putExtra(PasswordActivity.LOGIN_KEY, username);
        intent.putExtra("tablet_mode", tabletMode);
        intent.putExtra(PasswordActivity.SHORT_EXTRA_KEY, keepSession);
        ((LoginActivity)context).startActivityForResult(intent, 2049);
    }

    /**
     * Clear pending password
     */
    private void clearPendingPassword() {
        this.pendingPassword = null;
    }

    @Override
    public void onRetry() {
        clearPendingPassword();
        if(hasPendingPassword) {
            LoginAuthenticator.removeFingerPrintAccount2(configuration, username, context);
            ConfirmDialogHelper.showConfirmDialog(context, hasPendingPassword, configuration.hasOrangeDesign(), controller, username, listener, this);
        } else {
            ConfirmDialogHelper.showConfirmDialog(context, hasPendingPassword, configuration.hasOrangeDesign(), controller, username, listener, this);
        }
    }

    @Override
    public void onCipherAuthenticated(Cipher cipher) {
        clearPendingPassword();
        if (hasPendingPassword) {
            controller.notifySuccess(username, listener);
        } else {
            controller.authenticateWithFingerPrint(cipher );
        }
    }

    @Override
    public void onUsePassword() {
        clearPendingPassword();
        if(hasPendingPassword) {
            LoginAuthenticator.removeFingerPrintAccount2(configuration, username, context);
            ConfirmDialogHelper.showConfirmDialog(context, hasPendingPassword, configuration.hasOrangeDesign(), controller, username, listener, this);
        } else startPasswordActivity();
    }

    /**
     * Authenticate with fingerprint
     * @param primaryDesign primaryDesign
     * @param accountName accountName
     * @param context context
     */
    protected void authenticateWithFingerprint(boolean primaryDesign, String accountName, Context context) {
        AccountStore.clearAccounts(context);
        Cipher cipher = CipherHelper.createCipher(context);
        if (cipher != null) {
            showFingerprintDialog(cipher, primaryDesign, accountName);
        }
    }

    /**
     * Retry authentication with fingerprint
     * @param primaryDesign primaryDesign
     * @param accountName accountName
     * @param context context
     */
    protected void retryFingerprint(boolean primaryDesign, String accountName, Context context) {
        Cipher cipher = CipherHelper.createCipher(context);
        if (cipher != null) {
            this.showFingerprintDialog(cipher, primaryDesign, accountName);
        } else {
            LoginAuthenticator.removeFingerPrintAccount2(configuration, accountName, context);
        }
    }
}
