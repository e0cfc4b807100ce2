/*
 * Runs a login flow against a low-level authentication client. It checks a typed login (email or
 * phone number) and password, airplane mode and connectivity, then starts a request under the
 * fixed id "HighLevelRequestIdProcessListener" and records a pending entry whose start time feeds
 * analytics delays. The client calls back onAuthenticationSuccess or onAuthenticationFailure.
 * Success stores the current identity, builds a normalized login and a locally formatted one, and
 * either offers fingerprint enrollment or notifies the listener, possibly after an extra process
 * on a new thread. Failures parse an XML error body into a code that picks the blocked,
 * temporary-password or generic error path. Static fields hold the latest instance, current
 * identity, last error text and an encrypted copy of the last typed password.
 */
package com.orange.authentication.manager.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationIdentity;
import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationListener;
import com.orange.authentication.lowLevelApi.impl.LowLevelAuthenticationIdentityImpl;
import com.orange.authentication.lowLevelApi.impl.LowLevelAuthenticationUsingVolley;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiExtraProcess;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiExtraProcessListener;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;
import com.orange.vvm.R;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as listener for both the low-level client and the extra process, so each request it starts
 * reports back into this same object's callbacks.
 */
public class LoginAuthenticator implements LowLevelAuthenticationListener,
		ClientAuthenticationApiExtraProcessListener {
	/**
	 * Supplies the country header, the email-only and phone-only login flags, the design flag and
	 * the low-level client configuration used throughout.
	 */
	private ClientAuthenticationApiConfigImpl configuration;
	/**
	 * Login as typed by the user. doAuthenticate classifies it as email or phone number, and
	 * onAuthenticationFailure removes the fingerprint account stored under it.
	 */
	private String userLogin;
	/**
	 * Set by the authenticateWith* entry points; authenticateOrSucceed reads it to skip the
	 * fingerprint enrollment dialog when the login already came through fingerprint.
	 */
	private boolean fingerPrintMode;
	/**
	 * Despite its name, doAuthenticate reads this field as the password when none is passed. The
	 * failure path clears it, and authenticateOrSucceed needs it non-empty before offering
	 * fingerprint enrollment.
	 */
	private EditText loginField;
	private Button submitButton;
	/**
	 * Spinner shown when a request starts and dismissed by both callbacks.
	 */
	private LoadingDialog progressDialog;
	private boolean rememberLogin;
	private Context context;
	private ContextProvider view;
	/**
	 * Makes doAuthenticate register this object with the client only on its first call, so
	 * repeated submits add the listener once.
	 */
	private boolean firstAttempt;
	private boolean orangeDesign;
	private LowLevelAuthenticationUsingVolley volley;
	/**
	 * Raw map from request id to PendingAuthentication, created lazily by registerPending. Every
	 * request here uses the same id, so a new request replaces the earlier entry.
	 */
	private ConcurrentHashMap pendingAuthentications;
	private ClientAuthenticationApiListener listener;
	/**
	 * Passed to the password requests, and also required before the fingerprint enrollment dialog
	 * is offered.
	 */
	private boolean autoLogin;
	/**
	 * Static password cache made of this key, encryptedPassword and passwordTimestamp. The three
	 * are always set or cleared together, and a timestamp of 0 means the cache is empty.
	 */
	private static SecretKey passwordKey = null;
	private static byte[] encryptedPassword;
	private static Long passwordTimestamp = 0L;

	/**
	 * Last error text shown or sent. onAuthenticationSuccess resets it to null, and
	 * temporary-password failures store the raw error body here rather than a localized string.
	 */
	private static String errorMessage = null;
	/**
	 * Set by the full constructor and getOrCreateInstance, and cleared by resetAuthentication. The
	 * static entry points reuse it when it is set.
	 */
	private static LoginAuthenticator currentInstance = null;
	private static LowLevelAuthenticationIdentity currentIdentity = null;

	/**
	 * Writes are synchronized, but the getters and the static flows read the fields directly.
	 */
	private static synchronized void setInstance(LoginAuthenticator instance) {
		currentInstance = instance;
	}

	private static synchronized void setCurrentIdentity(
			LowLevelAuthenticationIdentity currentIdentity) {
		LoginAuthenticator.currentIdentity = currentIdentity;
	}

	/**
	 * Set on each successful authentication and cleared by signOut; null before the first success.
	 */
	public static LowLevelAuthenticationIdentity getCurrentIdentity() {
		return currentIdentity;
	}

	protected static boolean isEmail(String input) {
		if (input == null || !input.contains("@") || input.length() >= 79) {
			return false;
		}
		String expression = "^[a-zA-Z0-9_-]+([.][a-zA-Z0-9_-]+)*"
				+ "@([a-zA-Z0-9-]{2,}[.])+[a-zA-Z0-9-]{2,}$";

		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(input);
		return matcher.matches();
	}

	/**
	 * With country code "33", accepts a 10-digit number starting 06 or 07, or an optional "00",
	 * one of the listed prefixes, then 6 or 7 and eight digits. For example "0612345678" and
	 * "33612345678" pass, but "+33612345678" fails on the '+'. Any other code accepts any
	 * all-digit string. String.matches requires the whole input to match.
	 */
	protected static boolean isPhoneNumber(String input, String countryCode) {
		if (input == null) {
			return false;
		}
		String expression;
		if (countryCode.equals("33")) {

			expression = "^((06|07)[0-9]{8}|"
					+ "(00){0,1}(33|590|596|594|262|508|681|689|687)(6|7)[0-9]{8})";

		} else {
			expression = "[0-9]+";
		}
		return input.matches(expression);
	}

	/**
	 * Strips every non-digit first. A leading "00" is then dropped, or a single leading "0" is
	 * replaced by the country code. With "33": "06 12 34 56 78" becomes "0612345678", then
	 * "33612345678"; "0033612345678" becomes "33612345678"; "33612345678" stays unchanged.
	 */
	protected static String normalizeMsisdn(String oldMsisdn, String countryCode) {
		String newMsisdn = oldMsisdn.replaceAll("[^0-9]", "");

		if (newMsisdn.startsWith("00")) {
			newMsisdn = newMsisdn.substring(2);
		} else if (newMsisdn.startsWith("0")) {
			newMsisdn = countryCode + newMsisdn.substring(1);
		}

		return newMsisdn;
	}

	/**
	 * Normalizes only when the raw input already passes isPhoneNumber, so emails and other text
	 * come back unchanged.
	 */
	private static String normalizeIfMsisdn(String oldMsisdnOrMail,
			String countryCode) {
		String result = oldMsisdnOrMail;
		if (isPhoneNumber(oldMsisdnOrMail, countryCode)) {
			result = normalizeMsisdn(oldMsisdnOrMail, countryCode);
		}
		return result;
	}

	/**
	 * Turns an international number back into local display form. With "33" and a matching number,
	 * it keeps the last nine digits behind a "0": "33612345678" gives "0612345678". With other
	 * codes, a leading code becomes "0": "44123" with "44" gives "0123". A null or empty code
	 * returns the number unchanged.
	 */
	protected static String formatLocalNumber(String countryCode, String number) {
		String result = number;
		if (!TextUtils.isEmpty(countryCode)) {
			if (countryCode.equals("33")) {
				if (number
						.matches("^((06|07)[0-9]{8}|(00){0,1}(33|590|596|594|262|508|681|689|687)(6|7)[0-9]{8})")) {
					// For "0612345678" the length is 10, so startIndex becomes 1 and the substring
					// "612345678" is prefixed with "0".
					int startIndex = number.length();
					if (startIndex >= 9) { // 9 => length: 10 = 1 (first digit)
											// + 9 (remaining ones)
						startIndex -= 9;
						result = "0"
								+ number.substring(startIndex, startIndex + 9);
					}
				}
			} else if (number.startsWith(countryCode)) {
				result = (number.replaceFirst(countryCode, "0"));
			}
		}
		return result;
	}

	/**
	 * Lightweight form used by getOrCreateInstance. It has no login field or button, and unlike
	 * the full constructor it does not register itself as currentInstance.
	 */
	public LoginAuthenticator(ClientAuthenticationApiConfigImpl configuration,
			Context context, ClientAuthenticationApiListener listener,
			boolean orangeDesign, ContextProvider view) {
		this.listener = listener;
		this.view = view;
		this.userLogin = null;
		this.loginField = null;
		this.submitButton = null;
		this.rememberLogin = true;
		this.context = context;
		this.firstAttempt = true;
		this.orangeDesign = orangeDesign;
		this.configuration = configuration;
		this.volley = new LowLevelAuthenticationUsingVolley(context,
				configuration.getLowLevelConfiguration());
		this.pendingAuthentications = null;
		this.autoLogin = false;
	}

	/**
	 * Screen-driven form. It registers itself as currentInstance so the static resetAuthentication
	 * can cancel its request and release its session.
	 */
	public LoginAuthenticator(ClientAuthenticationApiConfigImpl configuration,
			Context context, ClientAuthenticationApiListener listener,
			boolean orangeDesign, ContextProvider view, String userLogin,
			EditText loginField, Button submitButton, boolean rememberLogin,
			boolean autoLogin) {
		this.listener = listener;
		this.view = view;
		this.userLogin = userLogin;
		this.loginField = loginField;
		this.rememberLogin = rememberLogin;
		this.context = context;
		this.firstAttempt = true;
		setInstance(this);
		this.orangeDesign = orangeDesign;
		this.submitButton = submitButton;
		this.configuration = configuration;
		this.volley = new LowLevelAuthenticationUsingVolley(context,
				configuration.getLowLevelConfiguration());
		this.pendingAuthentications = null;
		this.autoLogin = autoLogin;
	}

	/**
	 * When an instance already exists it is returned as is, and the passed configuration, listener
	 * and design flag are ignored.
	 */
	private static LoginAuthenticator getOrCreateInstance(
			ClientAuthenticationApiConfigImpl configuration, Context context,
			ClientAuthenticationApiListener listener, boolean orangeDesign){
		if(currentInstance == null){
			setInstance(new LoginAuthenticator(configuration, context, listener, orangeDesign, null));
		}
		return currentInstance;
	}
	/**
	 * Detaches currentInstance, which need not be this object, from this object's client.
	 */
	private void removeVolleyListener() {
		if (volley != null && currentInstance != null) {
			volley.removeListener(currentInstance);
		}
	}

	/**
	 * Password path: a null password makes doAuthenticate fall back to the login field text.
	 */
	protected void authenticateWithPassword(String password,
			boolean fingerPrintMode) {
		this.fingerPrintMode = fingerPrintMode;
		doAuthenticate(null, password);
	}

	/**
	 * Fingerprint path: doAuthenticate only checks the cipher for null, to skip the empty-password
	 * check and pick the fingerprint requests.
	 */
	protected void authenticateWithFingerPrint(Cipher cipher) {
		fingerPrintMode = true;
		doAuthenticate(cipher, null);
	}

	/**
	 * Replays the last stored identity without a connectivity check. Airplane mode is reported to
	 * the listener, and a missing stored identity is reported as "need login".
	 */
	public static void authenticateWithLastStoredIdentity(
			ClientAuthenticationApiConfigImpl configuration, Context context,
			ClientAuthenticationApiListener listener, boolean orangeDesign) {
		LoginAuthenticator client = getOrCreateInstance(configuration, context,
				listener, orangeDesign);
		LowLevelAuthenticationUsingVolley volley = client.getVolley();
		if (isAirplaneModeOn(context)) {
			notifyError(context, null, listener,
					R.string.f_airplanemode, configuration.hasOrangeDesign());
		} else {

			if (volley != null && volley.getLastStoredIdentity() != null) {
				volley.addListener(client);
				client.registerPending("historical",
						"HighLevelRequestIdProcessListener");
				// Cancelling first keeps at most one request under the shared id; the new
				// request's callback then matches the pending entry just registered.
				volley.cancelOngoingAuthenticationRequest("HighLevelRequestIdProcessListener");
				volley.authenticateWithLastStoredIdentity("HighLevelRequestIdProcessListener");
				// No password was typed on this path, so any cached password is wiped.
				client.cachePassword(null);
			} else {
				reportError(context, null, listener, R.string.f_need_login,
						configuration.hasOrangeDesign());
			}
		}
	}

	/**
	 * Each call generates a new random 256-bit AES key and encrypts the UTF-8 password with it. A
	 * null password, or any exception, clears key, ciphertext and timestamp, so decryptPassword
	 * then returns null.
	 */
	private void cachePassword(String password) {
		try {
			if (password != null) {
				byte[] keyBytes = new byte[32];
				SecureRandom sr = new SecureRandom();
				sr.nextBytes(keyBytes);

				KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
				keyGenerator.init(256, sr);
				passwordKey = keyGenerator.generateKey();
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, passwordKey);
				encryptedPassword = cipher.doFinal(password.getBytes(Charset
						.forName("UTF-8")));

				// Start of the 24-hour window that decryptPassword checks.
				passwordTimestamp = System.currentTimeMillis();
			} else {
				passwordKey = null;
				encryptedPassword = null;
				passwordTimestamp = 0L;
			}
		} catch (Exception e) {
			passwordKey = null;
			encryptedPassword = null;
			passwordTimestamp = 0L;
		}
	}

	/**
	 * Returns the cached password, or null when it is empty or expired. After clearing, the
	 * timestamp is 0, so the elapsed time is huge and the window check fails. A decryption error
	 * also wipes the cache.
	 */
	private static String decryptPassword() {
		String result = null;
		try {
			// cached password is only valid for 24 hours
			if ((System.currentTimeMillis() - passwordTimestamp) < 86400000L
					&& encryptedPassword != null && passwordKey != null) {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, passwordKey);

				byte[] decryptedText = cipher.doFinal(encryptedPassword);
				result = new String(decryptedText, Charset.forName("UTF-8"));
			}
		} catch (Exception e) {
			passwordKey = null;
			encryptedPassword = null;
			passwordTimestamp = 0L;
		}
		return result;
	}

	/**
	 * UI variant of stored-identity login. Errors go to the view, the network is checked as well
	 * as airplane mode, a spinner is shown, and the login is passed without normalization.
	 */
	public static void authenticateStoredFromUi(ContextProvider view,
			LoginAuthenticator client,
			ClientAuthenticationApiConfigImpl configuration, String login,
			Context context) {
		LowLevelAuthenticationUsingVolley volley = client.getVolley();
		if (isAirplaneModeOn(context)) {
			notifyError(context, view, null,
					R.string.f_airplanemode, configuration.hasOrangeDesign());
		} else {
			if (!isNetworkAvailable(context)) {
				reportError(context, view, null, R.string.f_inoperable,
						configuration.hasOrangeDesign());
			} else {

				if (volley != null) {
					volley.addListener(client);
					client.registerPending("historical",
							"HighLevelRequestIdProcessListener");
					// The dialog is shown before the request so either callback's
					// dismissProgressDialog finds it.
					client.showProgressDialog(context);
					volley.cancelOngoingAuthenticationRequest("HighLevelRequestIdProcessListener");
					volley.authenticateWithStoredIdentity(login,
							"HighLevelRequestIdProcessListener");
					client.cachePassword(null);
				}
			}
		}
	}

	/**
	 * Emails are passed verbatim and anything else is normalized with the country header; with
	 * "33", "0612345678" is sent as "33612345678". A null client is reported as "need login".
	 */
	public static void authenticateWithStoredIdentity(
			ClientAuthenticationApiConfigImpl configuration, Context context,
			ClientAuthenticationApiListener listener, boolean orangeDesign,
			String login) {
		LoginAuthenticator client = getOrCreateInstance(configuration, context,
				listener, orangeDesign);
		LowLevelAuthenticationUsingVolley volley = client.getVolley();
		if (isAirplaneModeOn(context)) {
			notifyError(context, null, listener,
					R.string.f_airplanemode, configuration.hasOrangeDesign());
		} else {

			if (volley == null) {
				reportError(context, null, listener, R.string.f_need_login,
						configuration.hasOrangeDesign());
			} else {
				volley.addListener(client);
				client.registerPending("historical",
						"HighLevelRequestIdProcessListener");
				if (isEmail(login)) {
					volley.cancelOngoingAuthenticationRequest("HighLevelRequestIdProcessListener");
					volley.authenticateWithStoredIdentity(login,
							"HighLevelRequestIdProcessListener");

				} else {
					String countryCode = configuration.getCountryHeader();
					String msisdn = normalizeMsisdn(login, countryCode);
					volley.cancelOngoingAuthenticationRequest("HighLevelRequestIdProcessListener");
					volley.authenticateWithStoredIdentity(msisdn,
							"HighLevelRequestIdProcessListener");
				}
				client.cachePassword(null);
			}
		}

	}

	/**
	 * Builds a fresh client rather than using currentInstance. It reports the identity's age (now
	 * minus its start timer) to analytics, or 0 when there is none.
	 */
	public static LowLevelAuthenticationIdentity getLastStoredIdentity2(
			ClientAuthenticationApiConfigImpl configuration, Context context) {

		LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
				context, configuration.getLowLevelConfiguration());
		LowLevelAuthenticationIdentityImpl identity = (LowLevelAuthenticationIdentityImpl) volley
				.getLastStoredIdentity();
		AnalyticsRule.sendRestoredIdentity(
				context,
				identity != null ? (System.currentTimeMillis() - identity
						.getStartTimer()) : 0);

		return identity;
	}

	/**
	 * Returns null when the configuration or context is null; otherwise it lists the stored logins
	 * from a fresh client.
	 */
	public static String[] getStoredLogins(
			ClientAuthenticationApiConfigImpl configuration, Context context) {
		if (configuration != null && context != null) {
			LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
					context, configuration.getLowLevelConfiguration());
			return volley.getEmailsOrTelsOfStoredIdentities();
		} else {
			return null;
		}
	}

	/**
	 * Same as getLastStoredIdentity2 but looks up the identity stored for the given login.
	 */
	public static LowLevelAuthenticationIdentity loadStoredIdentity(
			ClientAuthenticationApiConfigImpl configuration, Context context,
			String login) {
		LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
				context, configuration.getLowLevelConfiguration());
		LowLevelAuthenticationIdentityImpl identity = (LowLevelAuthenticationIdentityImpl) volley
				.getStoredIdentity(login);
		AnalyticsRule.sendRestoredIdentity(
				context,
				identity != null ? (System.currentTimeMillis() - identity
						.getStartTimer()) : 0);

		return identity;
	}

	/**
	 * Logs the logout to analytics before removing the stored identity.
	 */
	public static void removeStoredIdentity2(
			ClientAuthenticationApiConfigImpl configuration, Context context,
			String login) {
		AnalyticsRule.sendLogout(context);
		LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
				context, configuration.getLowLevelConfiguration());
		volley.removeStoredIdentity(login);
	}

	/**
	 * SSO variant with the same checks, spinner and cache wipe as authenticateStoredFromUi.
	 */
	public static void authenticateWithSsoIdentity(ContextProvider view,
			LoginAuthenticator client,
			ClientAuthenticationApiConfigImpl configuration, String login,
			Context context) {
		LowLevelAuthenticationUsingVolley volley = client.getVolley();
		if (isAirplaneModeOn(context)) {
			notifyError(context, view, null,
					R.string.f_airplanemode, configuration.hasOrangeDesign());
		} else {
			if (!isNetworkAvailable(context)) {
				reportError(context, view, null, R.string.f_inoperable,
						configuration.hasOrangeDesign());
			} else {

				if (volley != null) {
					volley.addListener(client);
					client.registerPending("historical",
							"HighLevelRequestIdProcessListener");
					client.showProgressDialog(context);
					volley.cancelOngoingAuthenticationRequest("HighLevelRequestIdProcessListener");
					volley.authenticateWithSsoIdentity(login,
							"HighLevelRequestIdProcessListener");
					client.cachePassword(null);

				}
			}
		}

	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns null when the configuration or context is null.
	 */
	protected static String[] getSsoLogins(
			ClientAuthenticationApiConfigImpl configuration, Context context) {
		if (configuration != null && context != null) {
			LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
					context, configuration.getLowLevelConfiguration());
			return volley.getEmailsOrTelsOfSsoIdentities();
		} else {
			return null;
		}

	}

	/**
	 * Normalizes phone logins first, so "0612345678" with "33" is removed as "33612345678"; emails
	 * are used unchanged.
	 */
	public static void removeFingerPrintAccount2(
			ClientAuthenticationApiConfigImpl configuration,
			String fingerPrintAccount, Context context) {
		String emailOrMsisdn = normalizeIfMsisdn(fingerPrintAccount,
				configuration.getCountryHeader());

		LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
				context, configuration.getLowLevelConfiguration());
		volley.removeFingerPrintAccount(emailOrMsisdn);
	}

	/**
	 * Also removes the fingerprint account for the same login, after the SSO identity.
	 */
	protected static void removeSsoIdentity2(
			ClientAuthenticationApiConfigImpl configuration, Context context,
			String login) {
		AnalyticsRule.sendLogout(context);
		LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
				context, configuration.getLowLevelConfiguration());
		volley.removeSsoIdentity(login);
		removeFingerPrintAccount2(configuration, login, context);
	}

	/**
	 * Uses the same phone normalization as removeFingerPrintAccount2 before the lookup.
	 */
	public static boolean isFingerPrintAvailable2(
			ClientAuthenticationApiConfigImpl configuration, String login,
			Context context) {
		String emailOrMsisdn = normalizeIfMsisdn(login,
				configuration.getCountryHeader());
		LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
				context, configuration.getLowLevelConfiguration());
		return volley.isFingerPrintAvailable(emailOrMsisdn);
	}

	/**
	 * Cancels the shared request, releases the session, detaches the listener and wipes the
	 * password cache, then clears currentInstance. Calling it with no instance only sets the
	 * instance to null.
	 */
	public static void resetAuthentication() {
		if (currentInstance != null) {
			LowLevelAuthenticationUsingVolley volley = currentInstance
					.getVolley();
			if (volley != null) {
				volley.cancelOngoingAuthenticationRequest("HighLevelRequestIdProcessListener");
				volley.shutdownAndReleaseCurrentAuthenticationSession();
			}
			currentInstance.removeVolleyListener();
			currentInstance.cachePassword(null);
		}
		setInstance(null);
	}

	/**
	 * Order: analytics, then reset of the running instance, then clearing the identity, and last a
	 * fresh client signs out and drops the last stored identity.
	 */
	public static void signOut(
			ClientAuthenticationApiConfigImpl configuration, Context context) {
		AnalyticsRule.sendLogout(context);
		resetAuthentication();
		setCurrentIdentity(null);
		LowLevelAuthenticationUsingVolley volley = new LowLevelAuthenticationUsingVolley(
				context, configuration.getLowLevelConfiguration());
		volley.signOutAndRemoveLastStoredIdentity();
	}

	/**
	 * Counts airplane mode only when Wi-Fi is also off, so airplane mode with Wi-Fi enabled is
	 * treated as online.
	 */
	protected static boolean isAirplaneModeOn(Context context) {

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		boolean isAirplaneMode = false;

		boolean isWifiOn = wm.isWifiEnabled();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isAirplaneMode = (Settings.System.getInt(
					context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
					&& !isWifiOn;
		} else {
			isAirplaneMode = (Settings.Global.getInt(
					context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
					&& !isWifiOn;
		}

		return isAirplaneMode;
	}

	/**
	 * True when Wi-Fi or mobile data is connected or connecting; other network types are not
	 * checked.
	 */
	protected static boolean isNetworkAvailable(Context context) {
		boolean result = false;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo data = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if ((wifi != null && wifi.isConnectedOrConnecting())
				|| (data != null && data.isConnectedOrConnecting())) {
			result = true;
		}

		return result;
	}

	private LowLevelAuthenticationUsingVolley getVolley() {
		return volley;
	}

	/**
	 * Always records the message. Without a view, the listener gets the text and any exception it
	 * throws is swallowed. With a view, a settings prompt is shown instead of the text.
	 */
	private static void notifyError(final Context context, ContextProvider view,
			final ClientAuthenticationApiListener listener,
			final int messageId, final boolean orangeDesign) {

		errorMessage = context.getString(messageId);

		if (view == null) {
			if (listener != null) {
				try {
					listener.OnAuthenticationError(context.getString(messageId));
				} catch (Exception e) {

				}
			}
		} else {
			SettingsPromptDialog.showSettingsPrompt(view.getContext(),
					orangeDesign);
		}
	}

	/**
	 * The login-mandatory message is formatted with the account type from the global
	 * configuration. Routing: with no view the message goes to the listener only; with
	 * SsoSelectorListFragment or LoginActivity it goes to the listener if any, else to an alert;
	 * other views always get an alert.
	 */
	private static void reportError(final Context context, ContextProvider view,
			final ClientAuthenticationApiListener listener,
			final int messageId, final boolean orangeDesign) {
		if (messageId == R.string.f_login_or_email_mandatory) {

			errorMessage = context.getString(messageId,
					ClientAuthenticationApiImplTwoScreen.getConfiguration()
							.getAccountType());
		} else {
			errorMessage = context.getString(messageId);
		}

		if (view == null) {
			if (listener != null) {
				try {
					listener.OnAuthenticationError(errorMessage);
				} catch (Exception e) {

				}
			}
		} else {

			if (view instanceof SsoSelectorListFragment
					|| view instanceof LoginActivity) {
				try {
					if (listener != null) {
						listener.OnAuthenticationError(errorMessage);
					} else {
						AlertDialogHelper.showAlertDialog(view.getContext(),
								errorMessage, 0, orangeDesign);
					}
				} catch (Exception e) {

				}
			} else {
				AlertDialogHelper.showAlertDialog(view.getContext(),
						errorMessage, 0, orangeDesign);
			}

		}
	}

	/**
	 * With no view and an extra process configured, the extra process runs on a new thread with
	 * this object as callback, and the listener hears back through onExtraProcessSuccess or
	 * onExtraProcessFail. With a view, the extra process is never run.
	 */
	protected void notifySuccess(final String emailOrMsisdn,
			ClientAuthenticationApiListener listener) {
		if (this.view == null) {
			final ClientAuthenticationApiExtraProcess extraProcess = ClientAuthenticationApiImplTwoScreen
					.getConfiguration().getExtraProcess();
			if (extraProcess != null) {
				final ClientAuthenticationApiExtraProcessListener thisListener = this;
				new Thread() {
					public void run() {
						extraProcess
								.runExtraProcessOnAuthenticationSuccess(thisListener);
					}
				}.start();
			} else {
				if (this.listener != null) {
					listener.OnAuthenticationSuccess(emailOrMsisdn);
				}
			}

		} else {
			if (this.listener != null) {
				listener.OnAuthenticationSuccess(emailOrMsisdn);
			}
		}
	}

	/**
	 * First tags the login origin for analytics: "explicitWithEmail", "explicitWithMsisdn", or
	 * null when neither check passes. It then stops on airplane mode or no network, validates that
	 * login and password are present (a cipher stands in for the password), and dispatches to the
	 * email or phone request. Each error path also sends its own analytics tag.
	 */
	protected void doAuthenticate(Cipher cipher,
			String password) {
		String loginOrigin = null;
		if (configuration != null) {
			if (!configuration.hasPhoneNumberLoginOnly() && isEmail(userLogin)) {
				loginOrigin = "explicitWithEmail";
			} else if (!configuration.hasEmailLoginOnly() && PhoneNumberUtils
							.isGlobalPhoneNumber(userLogin.replace(" ", ""))
							&& isPhoneNumber(
									normalizeMsisdn(
											userLogin,
											configuration.getCountryHeader()),
									configuration.getCountryHeader())) {
				loginOrigin = "explicitWithMsisdn";
			}
		}
		AnalyticsRule.sendLaunchedSignIn(context, loginOrigin);
		if (LoginAuthenticator.isAirplaneModeOn(context)) {
			AnalyticsRule.reportFormErrorDetail(context,
					"airplaneMode");
			notifyError(context, view, listener,
					R.string.f_airplanemode, configuration.hasOrangeDesign());
		} else {
			if (!isNetworkAvailable(context)) {
				AnalyticsRule.reportFormErrorDetail(context,
						"noInternetConnectivity");
				reportError(context, view, listener, R.string.f_inoperable,
						configuration.hasOrangeDesign());
			} else if (volley != null) {
				if (firstAttempt) {
					volley.addListener(this);
					firstAttempt = false;
				}

				// An explicit password argument takes precedence over the field text.
				if (password == null && loginField != null
						&& loginField.getText() != null
						&& loginField.getText().length() > 0) {
					password = loginField.getText().toString();
				}

				// The login is checked before the password, so an empty form reports the missing
				// login only.
				if (TextUtils.isEmpty(userLogin)) {
					if (configuration.hasPhoneNumberLoginOnly()) {
						AnalyticsRule.reportAuthFormError(context,
								"msisdnMandatory");
					} else {
						AnalyticsRule.reportAuthFormError(context,
								"msisdnOrEmailMandatory");
					}
					reportError(context, view, listener,
							R.string.f_login_or_email_mandatory,
							configuration.hasOrangeDesign());
				} else if (TextUtils.isEmpty(password) && cipher == null) {
					AnalyticsRule.reportAuthFormError(context,
							"emptyPassword");
					reportError(context, view, listener,
							R.string.f_password_mandatory,
							configuration.hasOrangeDesign());
				} else {

					// Email login is tried only when phone-only mode is off; everything else falls
					// to the phone branch.
					if (!configuration.hasPhoneNumberLoginOnly()
							&& isEmail(userLogin)) {
						volley.cancelOngoingAuthenticationRequest("HighLevelRequestIdProcessListener");
						if (view != null) {
							showProgressDialog(view.getContext());
						}

						// Fingerprint requests pass no password and clear the cache, while
						// password requests cache the typed password after the request starts.
						if (cipher != null) {
							registerPending("explicitWithEmailAndFingerPrint",
									"HighLevelRequestIdProcessListener");
							volley.authenticateWithEmailAndFingerPrint(
									"HighLevelRequestIdProcessListener",
									rememberLogin, userLogin);
							cachePassword(null);
						} else {

							registerPending("explicitWithEmail",
									"HighLevelRequestIdProcessListener");
							volley.authenticateWithEmailAndPassword(
									"HighLevelRequestIdProcessListener",
									rememberLogin, userLogin, password,
									autoLogin);
							cachePassword(password);
						}
					} else {
						// Two checks: the space-stripped text must look like a global phone
						// number, and its normalized form must pass isPhoneNumber. With "33", "06
						// 12 34 56 78" becomes "33612345678" and passes.
						if (PhoneNumberUtils.isGlobalPhoneNumber(userLogin
								.replace(" ", ""))) {
							String msisdn = normalizeMsisdn(userLogin,
									configuration.getCountryHeader());
							if (isPhoneNumber(msisdn,
									configuration.getCountryHeader())) {
								volley.cancelOngoingAuthenticationRequest("HighLevelRequestIdProcessListener");
								if (view != null) {
									showProgressDialog(view.getContext());
								}
								// here, do not forget to remove spaces in
								// given msisdn
								if (cipher != null) {
									registerPending(
											"explicitWithMsisdnAndFingerPrint",
											"HighLevelRequestIdProcessListener");
									volley.authenticateWithMsisdnAndFingerPrint(
											"HighLevelRequestIdProcessListener",
											rememberLogin, msisdn);
									cachePassword(null);
								} else {
									registerPending("explicitWithMsisdn",
											"HighLevelRequestIdProcessListener");
									volley.authenticateWithMsisdnAndPassword(
											"HighLevelRequestIdProcessListener",
											rememberLogin, msisdn, password,
											autoLogin);
									cachePassword(password);
								}

							} else {
								AnalyticsRule.reportAuthFormError(context,
										"invalidMsisdn");
								reportError(context, view, listener,
										R.string.f_pattern_mandatory,
										configuration.hasOrangeDesign());
							}
						} else if (configuration.hasPhoneNumberLoginOnly()) {
							AnalyticsRule.reportAuthFormError(context,
									"invalidMsisdn");
							reportError(context, view, listener,
									R.string.f_pattern_mandatory,
									configuration.hasOrangeDesign());

						} else {
							AnalyticsRule.reportAuthFormError(context,
									"invalidMsisdnOrEmail");
							reportError(context, view, listener,
									R.string.f_pattern_mandatory,
									configuration.hasOrangeDesign());
						}
					}
				}
			}
		}
	}

	/**
	 * Creates a new indeterminate spinner each call and replaces the stored reference.
	 */
	private void showProgressDialog(Context context) {
		progressDialog = new LoadingDialog(context);
		progressDialog.setMessage(context.getString(R.string.f_progress));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	/**
	 * The reference ends up null whether or not dismiss succeeds, and exceptions from dismiss are
	 * swallowed.
	 */
	private void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			progressDialog = null;
		}
		progressDialog = null;
	}

	/**
	 * Putting under an existing id overwrites the entry, so the start time used for delays is that
	 * of the latest request.
	 */
	private void registerPending(String loginOrigin, String requestId) {
		if (pendingAuthentications == null) {
			pendingAuthentications = new ConcurrentHashMap();
		}
		pendingAuthentications.put(requestId, new PendingAuthentication(
				loginOrigin));
	}

	/**
	 * Returns null when no entry exists for the id. It relies on registerPending having created
	 * the map.
	 */
	private PendingAuthentication removePending(String requestId) {
		PendingAuthentication pending = (PendingAuthentication) pendingAuthentications
				.get(requestId);
		pendingAuthentications.remove(requestId);
		return pending;
	}

	/*--------------------------------------------------------------------------
	 * 
	 * LowLevelAuthenticationListener implementation.
	 * 
	 *--------------------------------------------------------------------------
	 */

	@Override
	public void onAuthenticationFailure(String highLevelRequestId,
			String errorCode) {
		// Failure callback. It dismisses the spinner, takes the pending entry for its delay and
		// origin, wipes the password cache and drops the fingerprint account for the typed login,
		// then routes the error.
		dismissProgressDialog();
		PendingAuthentication pending = removePending(highLevelRequestId);
		cachePassword(null);
		removeFingerPrintAccount2(configuration, userLogin, context);

		long delay = 0;
		String loginOrigin = null;
		if (pending != null) {
			delay = System.currentTimeMillis() - pending.getStartTime();
			loginOrigin = pending.getLogin();
		}

		final ContextProvider localView = this.view;
		final ClientAuthenticationApiListener localListener = this.listener;

		// A null body is reported as an invalid backend response. An unparseable body gives the
		// generic "need login" error. BLACK_LISTED gives the blocked message. Any other parsed
		// code is handled as a temporary password.
		if (errorCode != null) {
			String errCode = parseErrorCode(errorCode);
			if (errCode != null) {
				if (errCode.equals("BLACK_LISTED")) {
					AnalyticsRule.reportErrorEvent(context, delay,
							"blackList", loginOrigin);
					reportError(context, localView, localListener,
							R.string.f_blocked,
							configuration.hasOrangeDesign());
				} else {
					// The raw body, not the parsed code, becomes the error message and is what the
					// listener receives.
					errorMessage = errorCode;

					int eventType;
					// TEMPORARY_PWD_EXPIRED maps to event type 2; any other parsed code, such as
					// lostlocation text, maps to 1.
					if (errCode.equals("TEMPORARY_PWD_EXPIRED")) {
						eventType = 2;
					} else {
						eventType = 1;
					}

					// Clears the field and hides the submit button before the temporary-password
					// dialog appears.
					if (loginField != null) {
						loginField.setText("");
					}
					if (submitButton != null) {
						submitButton.setVisibility(View.GONE);
					}

					// Views other than the SSO list get the temporary-password dialog. Otherwise
					// only analytics is sent and the listener receives the raw body.
					if (localView != null
							&& !(localView instanceof SsoSelectorListFragment)) {
						TemporaryPasswordDialog
								.showTemporaryPasswordDialog(
										localView.getContext(), errCode,
										configuration.hasOrangeDesign(),
										orangeDesign, userLogin, eventType,
										delay, loginOrigin);
					} else {
						if (eventType == 1) {
							AnalyticsRule.sendEvent(context, delay,
									"temporaryPassword",
									loginOrigin, false);
						} else {
							AnalyticsRule.sendEvent(context, delay,
									"temporaryPasswordExpired",
									loginOrigin, false);
						}
						if (localListener != null) {
							localListener.OnAuthenticationError(errorCode);
						}
					}
				}
			} else {
				AnalyticsRule.sendEvent(context, delay,
						"authenticationFailure",
						loginOrigin, false);
				reportError(context, localView, localListener, R.string.f_need_login,
						configuration.hasOrangeDesign());
			}

		} else {
			AnalyticsRule.reportError(context, delay,
					"invalidBackendResponse", loginOrigin);
			reportError(context, localView, localListener, R.string.f_need_login,
					configuration.hasOrangeDesign());
		}
	}

	/**
	 * Success callback. It clears the last error and spinner, then takes the identity from the
	 * client; a null identity ends here and no one is notified. It builds two logins: login,
	 * normalized for the listener's extra-process path, and a locally formatted one for direct
	 * notification. The user-given login is preferred, else the msisdn, else the email. With "33"
	 * and given login "33612345678", login is "33612345678" and the formatted one is "0612345678".
	 */
	@Override
	public void onAuthenticationSuccess(String highLevelRequestId) {
		errorMessage = null;
		dismissProgressDialog();

		if (volley != null) {
			setCurrentIdentity(volley.getCurrentIdentity());
			if (currentIdentity != null) {
				final ClientAuthenticationApiListener localListener = this.listener;
				currentIdentity.isMobileImplicitAuthenticationOrigin();

				PendingAuthentication pending = removePending(highLevelRequestId);
				if (pending != null) {
					long delay = System.currentTimeMillis()
							- pending.getStartTime();
					String loginOrigin = pending.getLogin();
					AnalyticsRule.sendEvent(context, delay,
							"authenticationSuccess",
							loginOrigin, false);
				}
				String login;
				String localFormattedLogin;
				if (currentIdentity.getUserGivenLogin() != null) {
					if (!isPhoneNumber(currentIdentity.getUserGivenLogin(),
							configuration.getCountryHeader())) {
						login = currentIdentity.getUserGivenLogin();
						localFormattedLogin = currentIdentity
								.getUserGivenLogin();
					} else {
						// Normalization uses the country header of the global configuration, while
						// the phone check and local formatting use this instance's configuration.
						login = normalizeMsisdn(
								currentIdentity.getUserGivenLogin(),
								ClientAuthenticationApiImplTwoScreen
										.getConfiguration().getCountryHeader());
						localFormattedLogin = formatLocalNumber(
								configuration.getCountryHeader(),
								currentIdentity.getUserGivenLogin());
					}
				} else {
					if (!isPhoneNumber(currentIdentity.getMsisdn(),
							configuration.getCountryHeader())) {
						login = currentIdentity.getEmail();
						localFormattedLogin = currentIdentity.getEmail();
					} else {
						login = normalizeMsisdn(currentIdentity.getMsisdn(),
								ClientAuthenticationApiImplTwoScreen
										.getConfiguration().getCountryHeader());
						localFormattedLogin = formatLocalNumber(
								configuration.getCountryHeader(),
								currentIdentity.getMsisdn());
					}
				}
				final String finalFormattedLogin = localFormattedLogin;
				authenticateOrSucceed(localListener, finalFormattedLogin, login);
			}
		}
	}

	/**
	 * Fingerprint enrollment is offered only when a listener and view are present, the device
	 * supports fingerprint, the login field is non-empty and autoLogin is set. The stored account
	 * for the login is removed first. Logins that came through fingerprint skip the dialog and
	 * succeed directly. Any exception shows an unexpected-error alert with its message when a view
	 * exists.
	 */
	private void authenticateOrSucceed(
			final ClientAuthenticationApiListener localListener,
			final String finalFormattedLogin, final String login) {
		try {
			if (localListener != null && view != null) {
				Context context = view.getContext();

				if (FingerprintSupport.isFingerprintAvailable(context)
						&& (loginField != null
								&& loginField.getText() != null && loginField.getText().length() > 0)
						&& this.autoLogin) {
					AccountStore.removeAccount(login, context);
					if (!fingerPrintMode) {
						FingerprintDialogHelper.showDialog(context,
								configuration, this, login, localListener,
								loginField.getText().toString(), orangeDesign,
								rememberLogin);

					} else {
						notifySuccess(finalFormattedLogin, localListener);
					}
				} else {
					notifySuccess(finalFormattedLogin, localListener);
				}
			} else {
				notifySuccess(finalFormattedLogin, localListener);
			}
		} catch (Exception e) {
			if (view != null) {
				AlertDialogHelper
						.showAlertDialog(
								view.getContext(),
								context.getString(R.string.f_unexpected_error)
										+ e.getMessage(), 0,
								configuration.hasOrangeDesign());
			}
		}
	}

	/*--------------------------------------------------------------------------
	 * 
	 * ClientAuthenticationApiExtraProcessListener implementation.
	 * 
	 *--------------------------------------------------------------------------
	 */
	@Override
	public void onExtraProcessFail(String failReason) {
		// Called by the extra process on its own thread; forwards the failure reason to the
		// listener as an authentication error.
		final ClientAuthenticationApiListener localListener = this.listener;
		if (localListener != null) {
			localListener.OnAuthenticationError(failReason);
		}
	}

	/**
	 * Returns the cached password, or null when it is empty, expired or failed to decrypt.
	 */
	public static String getStoredPassword() {
		return decryptPassword();
	}

	@Override
	public void onExtraProcessSuccess() {
		// Reports the normalized login from resolveLogin, not the locally formatted one used by
		// the direct success path.
		final ClientAuthenticationApiListener localListener = this.listener;
		if (localListener != null) {
			localListener.OnAuthenticationSuccess(resolveLogin());
		}
	}

	/**
	 * Mirrors the login choice in onAuthenticationSuccess but without local formatting. It reads
	 * the static currentIdentity, so a prior success must have set it.
	 */
	private static String resolveLogin() {
		String countryCode = ClientAuthenticationApiImplTwoScreen
				.getConfiguration().getCountryHeader();
		String userLogin = null;
		// A user-given login wins: non-phone text is returned as is, and a phone number is
		// normalized with the global country header.
		if (currentIdentity.getUserGivenLogin() != null) {
			if (!isPhoneNumber(currentIdentity.getUserGivenLogin(), countryCode)){
				userLogin = currentIdentity.getUserGivenLogin();
			} else {
				userLogin = currentIdentity.getUserGivenLogin();
				userLogin = normalizeMsisdn(userLogin, ClientAuthenticationApiImplTwoScreen
						.getConfiguration().getCountryHeader());
			}
		} else {
			// With no user-given login the msisdn is normalized when it is a phone number, and
			// the email is used otherwise.
			userLogin = currentIdentity.getMsisdn();
			if (!isPhoneNumber(userLogin, countryCode)) {
				userLogin = currentIdentity.getEmail();
			} else {
				userLogin = normalizeMsisdn(userLogin, ClientAuthenticationApiImplTwoScreen
						.getConfiguration().getCountryHeader());
			}
		}
		return userLogin;
	}

	/*--------------------------------------------------------------------------
	 * 
	 * Private classes.
	 * 
	 *--------------------------------------------------------------------------
	 */

	private class LoadingDialog extends ProgressDialog {
		public LoadingDialog(Context context) {
			super(context);
		}

		/**
		 * Back press cancels only the dialog; the request keeps running and its callback still
		 * arrives.
		 */
		@Override
		public void onBackPressed() {
			cancel();
		}
	}

	/**
	 * Despite its field name, login holds the login-origin tag passed to registerPending, such as
	 * "explicitWithEmail", not the user's login.
	 */
	private class PendingAuthentication {
		private String login;
		private long startTime;

		public PendingAuthentication(String login) {
			this.login = login;
			// Taken at registration; the callbacks subtract it from the current time to get the
			// analytics delay.
			startTime = System.currentTimeMillis();
		}

		public String getLogin() {
			return login;
		}

		public long getStartTime() {
			return startTime;
		}
	}

	/**
	 * Parses an error code from the response body.
	 */
	private String parseErrorCode(String s) {
		try {
			String code = null;
			boolean ok = false;
			Document doc;

			// Anything before "<WTResponse" is skipped, so a prefix in the body does not break
			// parsing. Without that tag the result is null.
			int wtResponseStart = s.indexOf("<WTResponse");
			if (wtResponseStart != -1) {
				String xml = s.substring(wtResponseStart);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// DOCTYPE declarations are forbidden where the parser supports the feature, and
				// entity references are not expanded.
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// feature not supported by this parser
				}
				dbf.setExpandEntityReferences(false);
				DocumentBuilder builder;

				builder = dbf.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(xml));
				doc = builder.parse(is);
				Element root = doc.getDocumentElement();
				NodeList list = root.getElementsByTagName("error");

				// Exactly one error element is required; none or several give null.
				if (list != null && list.getLength() == 1) {
					Node errorNode = list.item(0);
					if (errorNode != null) {
						NodeList children = errorNode.getChildNodes();
						for (int i = 0; i < children.getLength(); i++) {
							Node node = children.item(i);

							// Text in a lostlocation element becomes the code. A code child of
							// 1020 or 221 sets a fixed code, while 1010 only marks the body as
							// recognized so the code comes from lostlocation. Children are read in
							// order, so the later one wins: for example, code 1010 plus
							// lostlocation "X" gives "X".
							if ("lostlocation".equals(node.getNodeName())) {
								code = node.getFirstChild().getNodeValue();
							}
							if ("code".equals(node.getNodeName())) {
							
								if ("1010".equals(node.getFirstChild()
										.getNodeValue())) {
									ok = true;
								}
								else if ("1020".equals(node.getFirstChild()
										.getNodeValue())) {
									code = "TEMPORARY_PWD_EXPIRED";
									ok = true;
								}
								else if ("221".equals(node.getFirstChild()
										.getNodeValue())) {
									code = "BLACK_LISTED";
									ok = true;
								}
							}
						}
						// A null is returned unless a known code value appeared and some code text
						// was set.
						if (!ok || code == null) {
							code = null;
						}
					}
				}
			}

			return code;
		} catch (Exception e) {
			return null;
		}
	}

}
