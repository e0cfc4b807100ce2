/*
 * Builds analytics events as string maps and passes them to the analytics listener held by
 * ClientAuthenticationApiImplTwoScreen. Each static send or report method creates one instance.
 * The constructor stores the action-to-message pair, the current view and a millisecond timestamp,
 * plus a userId when the current identity has an "ise" value. Optional duration and extraInfo
 * entries are added next, and dispatchEvent hands the map to the listener. When no listener is
 * registered, the event is built and then dropped. The Context parameters are passed along but
 * never read here.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationIdentity;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiAnalyticsListener;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

import java.util.HashMap;

public class AnalyticsRule {
	
	/**
	 * Raw map holding one event. Besides the fixed keys, its keys are the action types passed to
	 * the constructor: "userAction", "appEvent", "error" or "analytics_job".
	 */
	private HashMap values = new HashMap<String, String>();
	
	protected AnalyticsRule (Context context, String view, String action, String message)
	{
		// The action argument becomes the key and the message its value, so sendLogout yields
		// "userAction" → "didLogout".
		values.put(action, message);
		values.put("currentView", view);
		// Milliseconds since the epoch, stored as a decimal string.
		values.put("timestamp", (Long.toString(System.currentTimeMillis())));
		LowLevelAuthenticationIdentity identity = ClientAuthenticationApiImplTwoScreen.getCurrentIdentity();
		// userId is added only when an identity is current and it returns a non-null raw "ise"
		// value.
		if (identity != null)
		{
			String ise = identity.getRawWassupValue("ise");
			if (ise != null) {
				values.put("userId", ise);
			}
		}
	}
	
	private void addDuration(long duration)
	{
		values.put("duration", Long.toString(duration));
	}
	
	private void addExtraInfo(String extra)
	{
		values.put("extraInfo", extra);
	}
	
	private void dispatchEvent(Context context)
	{
		ClientAuthenticationApiAnalyticsListener listener = ClientAuthenticationApiImplTwoScreen.getAnalyticsListener();
		// Without a registered listener the event is discarded silently.
		if (listener != null)
			listener.authenticationEventDidOccur(values);
	}
	
	protected static void sendLaunchedSignIn(Context context, String extra)
	{
		AnalyticsRule analyticsRule = new AnalyticsRule(context, "authenticationForm", "userAction", "launchedSignInRequest");
		if (extra != null)
			analyticsRule.addExtraInfo(extra);
		analyticsRule.dispatchEvent(context);
	}
	
	protected static void sendRestoredIdentity(Context context, long duration)
	{
		AnalyticsRule analyticsRule = new AnalyticsRule(context, "hostApplicationScreen", "appEvent", "restoredLastUsedIdentity");
		// A duration of 0 means no "duration" key is added.
		if (duration != 0)
			analyticsRule.addDuration(duration);
		analyticsRule.dispatchEvent(context);
	}
	
	protected static void sendLogout(Context context)
	{
		AnalyticsRule analyticsRule = new AnalyticsRule(context, "hostApplicationScreen", "userAction", "didLogout");
		analyticsRule.dispatchEvent(context);
				
	}
	
	protected static void sendAnalyticsJob(Context context, String action, String message, String currentView)
	{
		// Here the action argument is the value stored under "analytics_job", and message, when
		// non-null, goes into extraInfo.
		AnalyticsRule analyticsRule = new AnalyticsRule(context, currentView, "analytics_job", action);
		if (message != null)
			analyticsRule.addExtraInfo(message);
		analyticsRule.dispatchEvent(context);
	}
	
	protected static void reportError(Context context, long duration, String screen,
			String error)
	{
		// Sends through sendEvent with sendError true, giving "error" → screen, the duration, and
		// the error text as extraInfo.
		sendEvent(context, duration, screen, error, true);
	}
	
	protected static void reportErrorEvent(Context context, long duration, String screen,
			String error)
	{
		sendEvent(context, duration, screen, error, true);
	}
	
	protected static void sendEvent(Context context, long duration, String screen,
			String info, boolean sendError)
	{
		// Example: sendEvent(ctx, 1200, "X", null, false) yields "appEvent" → "X", duration
		// "1200", currentView "authenticationForm" and no extraInfo.
		String type = (sendError) ? "error" : "appEvent";
		AnalyticsRule analyticsRule = new AnalyticsRule(context, "authenticationForm", type, screen);
		// Unlike sendUserAction, the duration is added even when it is 0.
		analyticsRule.addDuration(duration);
		if (info != null)
			analyticsRule.addExtraInfo(info);
		analyticsRule.dispatchEvent(context);
	}
	
	protected static void sendUserAction(Context context, long duration, String screen,
			String info, String currentView)
	{
		AnalyticsRule analyticsRule = new AnalyticsRule(context, currentView, "userAction", screen);
		if (duration != 0)
			analyticsRule.addDuration(duration);
		if (info != null)
			analyticsRule.addExtraInfo(info);
		analyticsRule.dispatchEvent(context);
	}
	
	protected static void reportAuthFormError(Context context, String error)
	{
		// Sends an error event with no duration or extraInfo; the error string is the value under
		// key "error".
		AnalyticsRule analyticsRule = new AnalyticsRule(context, "authenticationForm", "error", error);
		analyticsRule.dispatchEvent(context);
	}
	
    protected static void reportFormErrorDetail(Context context, String error)
    {
    	AnalyticsRule analyticsRule = new AnalyticsRule(context, "authenticationForm", "error", error);
    	analyticsRule.dispatchEvent(context);
    }
	
}
