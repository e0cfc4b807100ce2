package com.orange.authentication.manager.highLevelApi.client.api;

import android.app.Activity;
import android.app.Fragment;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationIdentity;

import java.net.HttpCookie;

/**
 * Entry point for a host application: it reads and changes the shared configuration, reads or
 * removes stored identities, and starts sign-in silently, through the SDK UI with a listener, or
 * through startActivityForResult, where the result arrives in onActivityResult instead. Platform
 * identifiers are plain String constants, not an enum, so the compiler does not reject a misspelt
 * platform passed to setAuthenticationPlatform; pass these constants rather than literals.
 */
public interface ClientAuthenticationApi {

    /**
     * AuthenticationPlatform enumeration has
     * <ul>
     * <li>PREPROD : used in preproduction env.</li>
     * <li>PROD: used in production env.</li>
     * <li>INTEG: used for integration tests</li>
     * </ul>
     */
    String PREPROD_FR = "PREPROD_FR";
    /**
     * Each _FR value equals its constant name, while PROD_FREE_FR below maps to a different text,
     * PROD_FREE_ROAMING; compare against the constant, never against its name. PROD_FR is also the
     * only platform with a same-named entry in ClientAuthenticationApiNsruUrl.
     */
    String PROD_FR = "PROD_FR";
    String INTEG_FR = "INTEG_FR";


    /**
     * AuthenticationPlatform enumeration has
     * <ul>
     * <li>PREPROD : used in preproduction env.</li>
     * <li>PROD: used in production env.</li>
     * <li>INTEG: used for integration tests</li>
     * </ul>
     */
    String PREPROD_COM = "PREPROD_COM";
    /**
     * The _COM set repeats the PREPROD, PROD and INTEG triple of the _FR set; none of these has an
     * entry in ClientAuthenticationApiNsruUrl.
     */
    String PROD_COM = "PROD_COM";
    String INTEG_COM = "INTEG_COM";


    /**
     * AuthenticationPlatform enumeration has
     * <ul>
     * <li>PROD: used in production env.</li>
     * </ul>
     */
    String PROD_FREE_FR = "PROD_FREE_ROAMING";


    /**
     * Creates a basic configuration for authentication process. <br>
     * The configuration contains :
     * <ul>
     * <li>The account type</li>
     * <li>The identity email</li>
     * <li>The title of the authentication dialog</li>
     * <li>The message sent to client</li>
     * <li>The help message</li>
     * <li>A boolean used to accept implicit authentication</li>
     * <li>The authentication platform (PROD, PREPROD or INTEG)</li>
     * </ul>
     *
     * @return an authentication api configuration object
     * @throws ClientAuthenticationApiException
     *             an exception occurs
     */
    ClientAuthenticationApiConfiguration createAuthenticationConfiguration()
            throws ClientAuthenticationApiException;

    /**
     * Returns the current version of the API.
     *
     * @return the API version code
     */
    String getApiVersion();

    /**
     * Returns the current configuration used for authentication process.
     *
     * @return an ClientAuthenticationApiConfiguration
     * @throws ClientAuthenticationApiException
     *             error while retrieving authentication configuration
     */
    ClientAuthenticationApiConfiguration getAuthenticationConfiguration()
            throws ClientAuthenticationApiException;

    /**
     * Returns the current identity used to start authentication process. It is
     * a mobile, internet or merged identity.
     *
     * @return The current identity
     * @throws ClientAuthenticationApiException
     *             error while retrieving the identity
     */
    LowLevelAuthenticationIdentity getCurrentSessionIdentity()
            throws ClientAuthenticationApiException;

    /**
     * Gets the logins (emails or tels) of all stored identities.
     *
     * @return a primitive array of identity strings
     * @throws ClientAuthenticationApiException error while retrieving emails and tels
     */
    String[] getEmailsOrTelsOfStoredIdentities()
            throws ClientAuthenticationApiException;

    /**
     * Gets the cookie corresponding to the given identity. A typical use case is
     * setting the cookie of an authenticated identity for
     * webService which expect a cookie for authentication (see RFC-6265 and {@link java.net.HttpCookie}).
     * If the current identity has no cookie, then this method returns null.
     *
     * @param identity base identity
     * @return HttpCookie cookie
     * @throws ClientAuthenticationApiException the exception
     */
    HttpCookie getHttpCookieOfIdentity(LowLevelAuthenticationIdentity identity)
            throws ClientAuthenticationApiException;

    /**
     * Returns a human readable message containing the last error that occurs on
     * the authentication process.
     *
     * @return a string containing the error
     * @throws ClientAuthenticationApiException
     *             Description of the Exception
     */
    String getLastKnownError() throws ClientAuthenticationApiException;

    /**
     * Gets the last stored identity.
     *
     * @return the identity or null
     * @throws ClientAuthenticationApiException the exception
     */
    LowLevelAuthenticationIdentity getLastStoredIdentity()
            throws ClientAuthenticationApiException;

    /**
     * Gets the stored identity matching the given login.
     *
     * @param email identity login
     * @return the identity or null
     * @throws ClientAuthenticationApiException the exception
     */
    LowLevelAuthenticationIdentity getStoredIdentity(String email) throws ClientAuthenticationApiException;

    /**
     * Password of the last successful authentication.
     *
     * @return null if the password is not available to the host application
     * @throws ClientAuthenticationApiException the exception
     */
    @Deprecated
    String getUserPasswordOfLastSuccessFulAuthentication()
            throws ClientAuthenticationApiException;

    /**
     * Removes the stored data of a given identity
     *
     * @param login identity login
     * @throws ClientAuthenticationApiException error while removing the identity
     */
    void removeStoredIdentity(String login)
            throws ClientAuthenticationApiException;

    /**
     * Set this listener to log all events occurring in SDK.
     *
     * @param listener the listener
     */
    void setAnalyticsListener(ClientAuthenticationApiAnalyticsListener listener);

    /**
     * Updates the configuration.
     *
     * @param conf configuration object
     * @throws ClientAuthenticationApiException error during updated
     */
    void setAuthenticationConfiguration(
            ClientAuthenticationApiConfiguration conf)
            throws ClientAuthenticationApiException;

    /**
     * Starts silent authentication from last stored identity.
     *
     * @param listener the listener
     * @throws ClientAuthenticationApiException the exception
     */
    void signInSilentlyUsingLastIdentity(ClientAuthenticationApiListener listener)
            throws ClientAuthenticationApiException;


    /**
     * Starts silent authentication from stored identity identified by session.
     *
     * @param session  identity login
     * @param listener the listener
     * @throws ClientAuthenticationApiException the exception
     */
    void signInSilentlyUsingStoredIdentity(String session, ClientAuthenticationApiListener listener)
            throws ClientAuthenticationApiException;


    /**
     * Starts authentication, using an user interface to ask for user to select
     * one identity or to create it. The result is sent using
     * ClientAuthenticationApiListener.
     *
     * @param listener the client authentication api listener
     * @throws ClientAuthenticationApiException Description of the Exception
     */
    void signInWithUI(ClientAuthenticationApiListener listener)
            throws ClientAuthenticationApiException;

    /**
     * Removes the current stored identity and all others associated data.
     *
     * @throws ClientAuthenticationApiException the exception
     */
    void signOut() throws ClientAuthenticationApiException;

    /**
     * Starts the authentication journey by using startActivityForResult.
     * The result is available in activity's
     * {@code onActivityResult(int requestCode, int resultCode, Intent data)}.
     *
     * @param activity    activity, which starts the user journey
     * @param requestCode start activity request code
     * @throws ClientAuthenticationApiException the exception
     */
    void startActivityForResult(Activity activity, int requestCode) throws ClientAuthenticationApiException;

    /**
     * Starts the authentication journey by using startActivityForResult.
     * The result is available in fragment's
     * {@code onActivityResult(int requestCode, int resultCode, Intent data)}.
     *
     * @param fragment    the fragment which starts the user journey
     * @param requestCode start activity request code
     * @throws ClientAuthenticationApiException the exception
     */
    void startActivityForResult(Fragment fragment, int requestCode) throws ClientAuthenticationApiException;
}
