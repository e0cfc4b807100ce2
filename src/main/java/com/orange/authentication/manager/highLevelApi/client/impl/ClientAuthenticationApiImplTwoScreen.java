/*
 * Implements the client authentication API on top of a configuration and an analytics listener
 * held in static fields, so every instance reads and replaces the same shared state. Identity
 * queries, silent sign-in, sign-out and stored-identity removal go to LoginAuthenticator along
 * with that configuration and the context. The UI journeys build an intent for the phone or tablet
 * login activity and tag it with the caller's application uid. They then register a listener under
 * that uid in ListenerRegistry before starting the activity. An identity's cookie fields are
 * turned into an HttpCookie whose max age comes from the stored expiry string.
 */
package com.orange.authentication.manager.highLevelApi.client.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationIdentity;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApi;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiAnalyticsListener;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiConfiguration;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiException;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.authentication.manager.ui.LoginActivity;
import com.orange.authentication.manager.ui.LoginActivityTablet;
import com.orange.authentication.manager.ui.LoginAuthenticator;

import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClientAuthenticationApiImplTwoScreen implements
        ClientAuthenticationApi {

    /**
     * Tag for logging
     */
    private static final String TAG = "highLevelApi";
    /**
     * Pattern for an identity's cookie expiry string: four-digit year down to seconds, with no
     * separators, read in GMT.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Used in the intent to determine whereas we want the tablet or smartphone UI
     */
    public static final String TABLET_MODE = "tablet_mode";

    /**
     * Used in the intent to tell the UI that it was started with startActivityForResult.
     */
    public static final String START_ACTIVITY_FOR_RESULT_MODE = "start_activity_for_result_mode";

    /**
     * Static, so getAnalyticsListener returns whatever listener was set last through any instance;
     * each constructor call resets it to null.
     */
    private static ClientAuthenticationApiAnalyticsListener ANALYTICS_LISTENER;
    /**
     * Shared configuration, created by the first constructor that finds it null and replaced only
     * by setAuthenticationConfiguration.
     */
    private static ClientAuthenticationApiConfigImpl CONF;

    private Context _ctx;
    /**
     * Holds the uid from getApplicationInfo(), or -1 when the context is null; it is the
     * ListenerRegistry key and the CALLER_PID extra.
     */
    private int _pid;

    /**
     * Built per instance and registered under _pid by both startActivityForResult variants, so the
     * UI still finds a listener for this uid.
     */
    private ClientAuthenticationApiListener _fake;

    /**
     * Instantiates a new client authentication api impl.
     *
     * @param ctx the ctx
     */
    public ClientAuthenticationApiImplTwoScreen(Context ctx) {
        _ctx = ctx;
        if(ctx!=null) {
            _pid = _ctx.getApplicationInfo().uid;
        } else {
            _pid=-1;
        }
        // Because the field is static, this also clears a listener set through an earlier
        // instance; set the analytics listener after constructing.
        setAnalyticsListener(null);
        // An existing shared configuration is kept, so a later instance built with another context
        // still uses the configuration made from the first one.
        if (CONF == null) {
            CONF = new ClientAuthenticationApiConfigImpl(ctx);
        }
        _fake= new ClientAuthenticationApiListener() {

            @Override
            public void OnAuthenticationSuccess(String value) {
                //Nothing to do
            }

            @Override
            public void OnAuthenticationError(String error) {
                //Nothing to do
            }
        };

    }


    /**
     * Gets the analytics listener.
     *
     * @return the analytics listener
     */
    static public ClientAuthenticationApiAnalyticsListener getAnalyticsListener() {
        return ANALYTICS_LISTENER;
    }


    /**
     * Returns the intent to create the correct Authentication UI
     *
     * @return the UI intent
     */
    private Intent getAuthenticationUIIntent() {
        Intent intent;
        boolean realTabletMode;
        // isTabletDevice dereferences the context, so building the UI intent needs a non-null _ctx
        // even though the constructor accepts null.
        if (isTabletDevice(_ctx)) {
            intent = new Intent(_ctx, LoginActivityTablet.class);
            realTabletMode=true;
        } else {
            intent = new Intent(_ctx, LoginActivity.class);
            realTabletMode=false;
        }
        // The extra always matches the activity chosen above, letting the UI know which layout it
        // was started for.
        intent.putExtra(TABLET_MODE, realTabletMode);
        return intent;
    }


    /**
     * Gets the current authentication configuration.
     *
     * @return the configuration
     */
    static public ClientAuthenticationApiConfigImpl getConfiguration() {
        return CONF;
    }

    /**
     * Allows to retrieve the current identity from the SDK
     *
     * @return the logged in identity or null if none
     */
    static public LowLevelAuthenticationIdentity getCurrentIdentity() {
        return LoginAuthenticator.getCurrentIdentity();
    }

    /**
     * Returns wheter the phone device is considered as a tablet or a phone
     *
     * @param context the context
     * @return wheter the device width > threshold
     */
    static public boolean isTabletDevice(Context context) {
        int w = context.getResources().getConfiguration().smallestScreenWidthDp;
        // smallestScreenWidthDp is the narrow side in dp whatever the orientation; for example 600
        // gives true and 411 gives false.
        return w >= 600; //Determine tablets: smallestScreenWidthDp >= 600
    }


    @Override
    public ClientAuthenticationApiConfiguration createAuthenticationConfiguration()
            throws ClientAuthenticationApiException {
        // Returns the shared instance rather than a new one, so changes made to the result apply
        // at once to the live configuration.
        return CONF;
    }

    @Override
    public String getApiVersion() {
        // Fixed literal; it is not read from the build or from the low-level layer.
        return "Sprint8.19.3-2";
    }

    @Override
    public ClientAuthenticationApiConfiguration getAuthenticationConfiguration()
            throws ClientAuthenticationApiException {
        return CONF;
    }

    @Override
    public LowLevelAuthenticationIdentity getCurrentSessionIdentity()
            throws ClientAuthenticationApiException {
        return LoginAuthenticator.getCurrentIdentity();
    }

    @Override
    public String[] getEmailsOrTelsOfStoredIdentities()
            throws ClientAuthenticationApiException {
        new TimestampHolder();
        String[] res = LoginAuthenticator.getStoredLogins(CONF, _ctx);
        return res;
    }

    @Override
    public HttpCookie getHttpCookieOfIdentity(
            LowLevelAuthenticationIdentity identity)
            throws ClientAuthenticationApiException {
        HttpCookie cookie = null;
        // Returns null when the identity is null or has no cookie name; domain, path and value are
        // copied as they are.
        if(identity!=null && identity.getCookieName()!=null) {
            cookie = new HttpCookie(identity.getCookieName(), identity.getCookieValue());
            cookie.setDomain(identity.getCookieDomain());
            cookie.setPath(identity.getCookiePath());
            cookie.setSecure(true);

            // Below API level 24 the HttpOnly flag cannot be set, so the cookie keeps only the
            // Secure flag.
            if (Build.VERSION.SDK_INT >= 24) {
                cookie.setHttpOnly(true); //method HttpCookie.setHttpOnly available only >=24
            }

            try {
                if (identity.getCookieExpiryDate() != null) {
                    SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date expiry = df.parse(identity.getCookieExpiryDate());
                    // Milliseconds left until expiry, divided down to whole seconds; for example
                    // an expiry 90,500 ms ahead gives 90.
                    long durationInSecond = (expiry.getTime() - System.currentTimeMillis()) / 1000;
                    // These two checks keep the value positive and inside int range, so the cast
                    // to int below cannot wrap.
                    if (durationInSecond <= 0L) {
                        throw new ClientAuthenticationApiException("cookie max age <0, Android device set with wrong time ?");
                    }
                    if (durationInSecond >= Integer.MAX_VALUE) {
                        throw new ClientAuthenticationApiException("cookie max age too big, greater than max int.");
                    }
                    cookie.setMaxAge((int)(durationInSecond));
                }
            } catch (Exception e) {
                // Also catches the two range exceptions thrown above, so every failure here
                // reaches the caller with this prefix and no cookie is returned.
                throw new ClientAuthenticationApiException("cookie date parsing issue:"+e.getMessage());
            }
        }
        return cookie;
    }

    @Override
    public String getLastKnownError() throws ClientAuthenticationApiException {
        return LoginAuthenticator.getErrorMessage();
    }

    @Override
    public LowLevelAuthenticationIdentity getLastStoredIdentity()
            throws ClientAuthenticationApiException {
        new TimestampHolder();
        LowLevelAuthenticationIdentity id = LoginAuthenticator.
                getLastStoredIdentity2(CONF,_ctx);

        return id;
    }

    @Override
    public LowLevelAuthenticationIdentity getStoredIdentity(String email) throws ClientAuthenticationApiException {
        new TimestampHolder();
        LowLevelAuthenticationIdentity res = LoginAuthenticator.loadStoredIdentity(CONF, _ctx, email);
        return res;
    }

    @Override
    public String getUserPasswordOfLastSuccessFulAuthentication()
            throws ClientAuthenticationApiException {
        // The stored password goes only to host apps whose package name starts with the tested
        // prefix; all others get null. _ctx must be non-null here.
        if(_ctx.getPackageName().startsWith("com.orange")) {
            return LoginAuthenticator.getStoredPassword();
        } else {
            return null;
        }
    }

    @Override
    public void removeStoredIdentity(String login) throws ClientAuthenticationApiException {
        LoginAuthenticator.
                removeStoredIdentity2(CONF, _ctx, login);
    }


    @Override
    public void setAnalyticsListener(
            ClientAuthenticationApiAnalyticsListener listener) {
        ANALYTICS_LISTENER = listener;
    }

    @Override
    public void setAuthenticationConfiguration(
            ClientAuthenticationApiConfiguration conf)
            throws ClientAuthenticationApiException {
        // Any implementation other than ClientAuthenticationApiConfigImpl fails this cast; the new
        // object becomes the configuration for every instance.
        CONF = (ClientAuthenticationApiConfigImpl) conf;
        // Copies the chosen platform into the low-level configuration so both layers target the
        // same platform.
        CONF.getLowLevelConfiguration().setAuthenticationPlatform(CONF.getAuthenticationPlatform());
    }

    @Override
    public void signInSilentlyUsingLastIdentity(
            final ClientAuthenticationApiListener listener)
            throws ClientAuthenticationApiException {
        new TimestampHolder();
        // Passes the same tablet test that getAuthenticationUIIntent uses to pick the login
        // activity.
        LoginAuthenticator.authenticateWithLastStoredIdentity(CONF, _ctx, listener, isTabletDevice(_ctx));
    }

    @Override
    public void signInSilentlyUsingStoredIdentity(String email, final ClientAuthenticationApiListener listener)
            throws ClientAuthenticationApiException {
        new TimestampHolder();

        LoginAuthenticator.
                authenticateWithStoredIdentity(CONF, _ctx, listener, isTabletDevice(_ctx), email);
    }


    @Override
    public void signInWithUI(ClientAuthenticationApiListener listener)
            throws ClientAuthenticationApiException {
        Intent intent = getAuthenticationUIIntent();
        intent.putExtra("CALLER_PID",_pid);

        // The context need not be an Activity, and Android requires a new task when an activity is
        // started from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // the UI finds the caller's listener through its uid
        ListenerRegistry.putListener(_pid, listener);
        // The listener is registered before the activity starts, so it is already in place when
        // the UI looks it up; a later registration under the same uid replaces it.
        _ctx.startActivity(intent);
    }


    @Override
    public void signOut() throws ClientAuthenticationApiException {
        LoginAuthenticator.
                signOut(CONF, _ctx);
    }


    /**
     * Starts the authentication UI for a result from an activity.
     *
     * @param activity      the activity
     * @param requestCode the request code
     * @throws ClientAuthenticationApiException the exception
     */
    @Override
    public void startActivityForResult(Activity activity, int requestCode)
            throws ClientAuthenticationApiException {
        Intent intent = getAuthenticationUIIntent();
        intent.putExtra("CALLER_PID",_pid);
        // Marks the launch so the UI knows it was started for a result.
        intent.putExtra(START_ACTIVITY_FOR_RESULT_MODE, true);
        // the result goes through onActivityResult, so a no-op listener is registered
        ListenerRegistry.putListener(_pid, _fake);
        // With a null activity the no-op listener is still registered, replacing any listener from
        // signInWithUI for this uid, but nothing is started.
        if(activity!=null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts the authentication UI for a result from a fragment.
     *
     * @param fragment      the fragment
     * @param requestCode the request code
     * @throws ClientAuthenticationApiException the exception
     */
    @Override
    public void startActivityForResult(Fragment fragment, int requestCode)
            throws ClientAuthenticationApiException {
        Intent intent = getAuthenticationUIIntent();
        intent.putExtra("CALLER_PID",_pid);
        intent.putExtra(START_ACTIVITY_FOR_RESULT_MODE, true);
        // the result goes through onActivityResult, so a no-op listener is registered
        ListenerRegistry.putListener(_pid, _fake);
        // As with the activity variant, a null fragment leaves the no-op listener registered and
        // starts nothing.
        if(fragment!=null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private class TimestampHolder {
        private long creationTime;

        public TimestampHolder() {
            creationTime = System.currentTimeMillis();
        }

    }

}
