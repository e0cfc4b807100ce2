package com.orange.authentication.manager.highLevelApi.client.api;

import java.util.HashMap;

/**
 * ClientAuthenticationAnalyticsListener listener is used to log all the event which occurs in SDK.
 * Events are represented by a HashMap whose keys are :
 * <ul>
 * <li>key_timestamp</li>
 * <li>key_userId</li>
 * <li>key_appEvent</li>
 * <li>key_userAction</li>
 * <li>key_currentView</li>
 * <li>key_extraInfo</li>
 * <li>key_error</li>
 * <li>key_duration</li>
 * </ul>
 * <p>
 * <p>An event is composed at least by key_timestamp, key_userId and one of :
 * </p>
 * <ul>
 * <li>key_appEvent</li>
 * <li>key_userAction</li>
 * <li>key_currentView</li>
 * </ul>
 */
public interface ClientAuthenticationApiAnalyticsListener {
    // CONSTANT

    /**
     * key related to timestamp of event
     */
    String key_timestamp = "timestamp";
    /**
     * key related to user id present in event
     */
    String key_userId = "userId";
    /**
     * key used to select the event to log
     */
    String key_appEvent = "appEvent";
    /**
     * key representing occurred user action
     */
    String key_userAction = "userAction";
    /**
     * key related to current view
     */
    String key_currentView = "currentView";
    /**
     * key giving extra information
     */
    String key_extraInfo = "extraInfo";
    /**
     * key related to error which occurs
     */
    String key_error = "error";
    /**
     * key related to the process duration
     */
    String key_duration = "duration";
    /**
     * related value used by key_appEvent
     */
    String appEvent_authenticationFailure = "authenticationFailure";
    /**
     * related value used by key_appEvent
     */
    String appEvent_authenticationFormDidAppear = "authenticationFormDidAppear";
    /**
     * related value used by key_appEvent
     */
    String appEvent_authenticationSuccess = "authenticationSuccess";
    /**
     * related value used by key_appEvent
     */
    String appEvent_identitySelectorDidAppear = "identitySelectorDidAppear";
    /**
     * related value used by key_appEvent
     */
    String appEvent_implicitAuthenticationSuggestion = "implicitAuthenticationSuggestion";
    /**
     * related value used by key_appEvent
     */
    String appEvent_internetAccessLoginListSuggestion = "internetAccessLoginListSuggestion";
    /**
     * related value used by key_appEvent
     */
    String appEvent_restoredLastUsedIdentity = "restoredLastUsedIdentity";
    /**
     * related value used by key_appEvent
     */
    String appEvent_temporaryPassword = "temporaryPassword";
    /**
     * related value used by key_appEvent
     */
    String appEvent_temporaryPasswordExpired = "temporaryPasswordExpired";
    /**
     * related value used by key_userAction
     */
    String userAction_authenticationCancelled = "authenticationCancelled";
    /**
     * related value used by key_userAction
     */
    String userAction_didActivateStaySignIn = "didActivateStaySignIn";
    /**
     * related value used by key_userAction
     */
    String userAction_didDeactivateStaySignIn = "didDeactivateStaySignIn";
    /**
     * related value used by key_userAction
     */
    String userAction_didEndLostPasswordJourney = "didEndLostPasswordJourney";
    /**
     * related value used by key_userAction
     */
    String userAction_didEndPersonalizationJourney = "didEndPersonalizationJourney";
    /**
     * related value used by key_userAction
     */
    String userAction_didLogout = "didLogout";
    /**
     * related value used by key_userAction
     */
    String userAction_didSelectSuggestedLogin = "didSelectSuggestedLogin";
    /**
     * related value used by key_userAction
     */
    String userAction_didStartLostPasswordJourney = "didStartLostPasswordJourney";
    /**
     * related value used by key_userAction
     */
    String userAction_didStartPersonalizationJourney = "didStartPersonalizationJourney";
    /**
     * related value used by key_userAction
     */
    String userAction_dismissLoginField = "dismissLoginField";
    /**
     * related value used by key_userAction
     */
    String userAction_dismissPasswordField = "dismissPasswordField";
    /**
     * related value used by key_userAction
     */
    String userAction_enteredLoginField = "enteredLoginField";
    /**
     * related value used by key_userAction
     */
    String userAction_enteredPasswordField = "enteredPasswordField";
    /**
     * related value used by key_userAction
     */
    String userAction_launchedSignInRequest = "launchedSignInRequest";
    /**
     * related value used by key_currentView
     */
    String currentView_authenticationForm = "authenticationForm";
    /**
     * related value used by key_currentView
     */
    String currentView_hostApplicationScreen = "hostApplicationScreen";
    /**
     * related value used by key_currentView
     */
    String currentView_identitySelector = "identitySelector";
    /**
     * related value used by key_currentView
     */
    String currentView_lostPasswordJourney = "lostPasswordJourney";
    /**
     * related value used by key_currentView
     */
    String currentView_personalizationJourney = "personalizationJourney";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens when user is in a historical context in term of authentication journey.
     */
    String extraInfo_historical = "historical";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens when user is in a implicit context in term of authentication journey.
     */
    String extraInfo_implicit = "implicit";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens when user is in a
     * implicitMobileAuthentication context in term of authentication journey.
     */
    String extraInfo_implicitMobileAuthentication = "implicitMobileAuthentication";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens when user is in a explicitWithEmail context in term of authentication journey.
     * (user has already enter his mail when he arrives on this process)
     */
    String extraInfo_explicitWithEmail = "explicitWithEmail";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens when user is in a explicitWithEmailAndFingerPrint context in term of authentication journey.
     * (user has already enter his mail and his fingerPrint when he arrives this on process)
     */
    String extraInfo_explicitWithEmailAndFingerPrint = "explicitWithEmailAndFingerPrint";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens when user is in a explicitWithMsisdn context in term of authentication journey.
     * (user has already enter his msisdn when he arrives on this process)
     */
    String extraInfo_explicitWithMsisdn = "explicitWithMsisdn";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens when user is in a extraInfo_explicitWithMsisdnAndFingerPrint context in term of authentication journey.
     * (user has already enter his msisdn and his fingerPrint when he arrives on this process)
     */
    String extraInfo_explicitWithMsisdnAndFingerPrint = "explicitWithMsisdnAndFingerPrint";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens when user is in a extraInfo_homeInternetAccessLogin context in term of authentication journey.
     * (user is in the process homeInternetAccessLogin.)
     */
    String extraInfo_homeInternetAccessLogin = "homeInternetAccessLogin";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens with a canceled result in term of authentication journey.
     */
    String extraInfo_canceled = "canceled";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens with a failed result in term of authentication journey.
     */
    String extraInfo_failed = "failed";
    /**
     * related value used by key_extraInfo.
     * This value indicates that event happens with a succeeded result in term of authentication journey.
     */
    String extraInfo_succeeded = "succeeded";
    /**
     * value used by key_error.
     * This value indicates that a blacklist error occurs.
     */
    String error_blackList = "blackList";
    /**
     * value used by key_error.
     * This value indicates that an empty password error occurs.
     */
    String error_emptyPassword = "emptyPassword";
    /**
     * value used by key_error.
     * This value indicates that an empty mail error occurs.
     */
    String error_mailMandatory = "mailMandatory";
    /**
     * value used by key_error.
     * This value indicates that an invalid mail error occurs.
     */
    String error_invalidMail = "invalidMail";
    /**
     * value used by key_error.
     * This value indicates that an empty mail or msisdn error occurs.
     */
    String error_msisdnOrEmailMandatory = "msisdnOrEmailMandatory";
    /**
     * value used by key_error.
     * This value indicates that an invalid mail or msisdn error occurs.
     */
    String error_invalidMsisdnOrEmail = "invalidMsisdnOrEmail";
    /**
     * value used by key_error.
     * This value indicates that an empty msisdn error occurs.
     */
    String error_msisdnMandatory = "msisdnMandatory";
    /**
     * value used by key_error.
     * This value indicates that an invalid msisdn error occurs.
     */
    String error_invalidMsisdn = "invalidMsisdn";
    /**
     * value used by key_error.
     * This value indicates that a no more internet connectivity error occurs.
     */
    String error_noInternetConnectivity = "noInternetConnectivity";
    /**
     * value used by key_error.
     * This value indicates that an airplane mode enabled error occurs.
     */
    String error_airplaneMode = "airplaneMode";
    /**
     * value used by key_error.
     * This value indicates that a back end invalid value error occurs.
     */
    String error_invalidBackendResponse = "invalidBackendResponse";
    /**
     * Unlike the constants above, its value keeps its full name, prefix included, and it is
     * neither one of the listed event keys nor a value tied to one of them.
     */
    String analytics_job = "analytics_job";

    /**
     * Receives one event as a raw HashMap, so neither keys nor values are type-checked. Read
     * entries with the key_ constants and compare values with the prefixed constants above; each
     * prefix names the key it belongs to: appEvent_ for key_appEvent, userAction_ for
     * key_userAction, currentView_ for key_currentView, extraInfo_ for key_extraInfo and error_
     * for key_error. Constant values drop the prefix, e.g. key_appEvent is "appEvent" and
     * appEvent_authenticationSuccess is "authenticationSuccess", so compare against the constants,
     * not their names. Only the keys guaranteed by the interface description are sure to be
     * present; get returns null for any other key that is absent. This interface does not fix the
     * value types for key_timestamp and key_duration.
     */
    void authenticationEventDidOccur(HashMap eventParams);
}
