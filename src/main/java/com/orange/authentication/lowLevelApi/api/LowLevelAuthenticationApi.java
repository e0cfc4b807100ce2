/*
 * Declares the operations of the low-level sign-in API. Each authenticate call takes a callback
 * key, and its outcome reaches the listeners added through addListener under that key. The API
 * also reads, lists and removes stored and SSO identities, handles fingerprint accounts, and ends
 * or signs out of the current session.
 */
package com.orange.authentication.lowLevelApi.api;

/**
 * Low-level sign-in API, implemented by LowLevelAuthenticationUsingVolley. Its canonical name is
 * hashed by SsoParameterStore.computeClassNameDigest, so this name must not change.
 */
public interface LowLevelAuthenticationApi {
    /**
     * A listener stays registered until it is passed to removeListener.
     */
    void addListener(LowLevelAuthenticationListener listener);

    void authenticateImplicitlyWithLiveBoxCollective(String callbackKey, boolean supportOnHttpConversion);

    void authenticateImplicitlyWithMobile(String callbackKey, boolean supportOnHttpConversion);

    void authenticateWithEmailAndFingerPrint(String callbackKey, boolean supportOnHttpConversion, String email);

    /**
     * This overload differs from the next only by the storeIdentity flag.
     */
    void authenticateWithEmailAndPassword(String callbackKey, boolean supportOnHttpConversion, String email,
                                          String password);

    void authenticateWithEmailAndPassword(String callbackKey, boolean supportOnHttpConversion, String email,
                                          String password, boolean storeIdentity);

    void authenticateWithLastStoredIdentity(String callbackKey);

    void authenticateWithMsisdnAndFingerPrint(String callbackKey, boolean supportOnHttpConversion, String msisdn);

    /**
     * The MSISDN counterpart of the email and password overloads above, with the same
     * storeIdentity variant.
     */
    void authenticateWithMsisdnAndPassword(String callbackKey, boolean supportOnHttpConversion, String msisdn,
                                           String password);

    void authenticateWithMsisdnAndPassword(String callbackKey, boolean supportOnHttpConversion, String msisdn,
                                           String password, boolean storeIdentity);

    void authenticateWithSsoIdentity(String targetAuthenticationId, String callbackKey);

    void authenticateWithStoredIdentity(String localId, String callbackKey);

    /**
     * Names the request to cancel by the callback key it was started with.
     */
    void cancelOngoingAuthenticationRequest(String callbackKey);

    LowLevelAuthenticationIdentity getCurrentIdentity();

    /**
     * Each entry is an email or a phone number, depending on how the identity was registered.
     */
    String[] getEmailsOrTelsOfSsoIdentities();

    String[] getEmailsOrTelsOfStoredIdentities();

    LowLevelAuthenticationIdentity getLastStoredIdentity();

    String getLowLevelApiVersion();

    LowLevelAuthenticationIdentity getStoredIdentity(String localUserId);

    boolean isFingerPrintAvailable(String email);

    void removeFingerPrintAccount(String email);

    void removeListener(LowLevelAuthenticationListener listener);

    /**
     * The boolean reports whether the removal took place.
     */
    boolean removeSsoIdentity(String email);

    boolean removeStoredIdentity(String login);

    void shutdownAndReleaseCurrentAuthenticationSession();

    boolean signOutAndRemoveLastStoredIdentity();
}
