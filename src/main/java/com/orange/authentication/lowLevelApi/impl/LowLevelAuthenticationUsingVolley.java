/*
 * Sends authentication requests through a shared Volley queue and keeps identities in two content
 * providers: a local store at WasUris.CONTENT_URI and, from API 23 and only when
 * SsoProviderResolver finds one, an SSO provider. Each public authenticate entry point resolves
 * credentials or a stored identity and then calls startAuthentication, which builds an
 * AuthRequestParams and a LowLevelAuthRequest tagged with the callback key. Responses go to
 * AuthResponseListener or VolleyAuthErrorListener, which call back into the protected
 * saveIdentity, storeFingerPrint and notify methods. saveIdentity clears the "hh" flag on every
 * local row before writing, so the rows just written are the ones getLastStoredIdentity finds.
 * Listeners and the current identity belong to each instance, while the request queue and retry
 * policy are static and shared.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationApi;
import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationConfiguration;
import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationIdentity;
import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class LowLevelAuthenticationUsingVolley implements LowLevelAuthenticationApi {
    private Context context;
    private LowLevelAuthenticationConfiguration configuration;
    /**
     * Registered listeners. addListener keeps out null and duplicate entries, and the notify
     * methods iterate over a copy of this list.
     */
    private ArrayList listeners;
    /**
     * Identity of the last successful authentication. It is set by notifyAuthenticationSuccess and
     * reset to null by the shutdown and sign-out methods; it is null until the first success.
     */
    private LowLevelAuthenticationIdentityImpl currentIdentity;
    /**
     * Static, so every instance shares one queue. getQueueSingletonSafeThread creates it on first
     * use.
     */
    private static RequestQueue requestQueue = null;
    /**
     * Volley policy with a 3000 ms initial timeout, 2 retries and a backoff multiplier of 2.0.
     * Each retry adds the current timeout times 2, so the three attempts time out after 3000, 9000
     * and 27000 ms.
     */
    private static DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(3000, 2, 2.0F);
    /**
     * SSO provider, resolved once in the constructor. When it is null, every SSO and fingerprint
     * path below is skipped or reports an error.
     */
    private Uri ssoUri;


    public LowLevelAuthenticationUsingVolley(Context context, LowLevelAuthenticationConfiguration configuration) {
        // Reassigns the static field with the shared queue; the synchronized getter creates the
        // queue only if none exists yet.
        LowLevelAuthenticationUsingVolley.requestQueue = LowLevelAuthenticationUsingVolley.getQueueSingletonSafeThread(context);
        this.context = context;
        this.configuration = configuration;
        this.listeners = new ArrayList();
        this.currentIdentity = null;
        this.ssoUri = SsoProviderResolver.getProviderUri(this.context);
    }


    /**
     * Looks up an SSO identity by login, matching column "b" first and falling back to column "c".
     * Returns null before API 23, when ssoUri is null, or when neither column matches.
     */
    private LowLevelAuthenticationIdentity findSsoIdentity(String callbackKey) {
        String[] params = {callbackKey};
        LowLevelAuthenticationIdentityImpl identity = null;
        //look for sso identity is not available before M.
        if (Build.VERSION.SDK_INT >= 23) {
            identity = this.querySsoIdentity("b=?", params);
            if (identity == null) {
                identity = this.querySsoIdentity("c=?", params);
            }
        }

        return identity;
    }


    /**
     * Reads the first local row matching the selection into a new identity. Returns null when the
     * cursor is null or empty, and uses only the first row even if several match. The cursor is
     * closed in every case.
     */
    private LowLevelAuthenticationIdentityImpl queryIdentity(String value, String[] params) {
        LowLevelAuthenticationIdentityImpl identity = null;
        Cursor cursor = this.context.getContentResolver().query(WasUris.CONTENT_URI, null, value, params, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    identity = new LowLevelAuthenticationIdentityImpl(cursor.getString(cursor.getColumnIndex("mm")));
                    identity.setIdentityType(cursor.getInt(cursor.getColumnIndex("yy")));
                    identity.setOrigin(cursor.getString(cursor.getColumnIndex("xx")));
                    identity.setUserGivenLogin(cursor.getString(cursor.getColumnIndex("ww")));
                    identity.setDisplayName(cursor.getString(cursor.getColumnIndex("vv")));
                    identity.setMsisdn(cursor.getString(cursor.getColumnIndex("uu")));
                    identity.setEmail(cursor.getString(cursor.getColumnIndex("tt")));
                    // From API 23 the cookie value is read from the cursor's extras bundle under
                    // "ss" rather than from a column, so the provider's extras must carry that key
                    // on those versions.
                    String cookieValue = Build.VERSION.SDK_INT >= 23 ? cursor.getExtras().getString("ss") : cursor.getString(cursor.getColumnIndex("ss"));
                    identity.setCookieValue(cookieValue);
                    identity.setCookieName(cursor.getString(cursor.getColumnIndex("rr")));
                    identity.setCookieDomain(cursor.getString(cursor.getColumnIndex("qq")));
                    identity.setCookiePath(cursor.getString(cursor.getColumnIndex("pp")));
                    // Boolean.parseBoolean returns true only for "true", ignoring case, so null or
                    // any other text gives false. This matches the Boolean.toString text that
                    // storeIdentity writes.
                    identity.setCookieSecure(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("oo"))));
                    identity.setCookieExpiryDate(cursor.getString(cursor.getColumnIndex("nn")));

                    // raw fields are stored as key:value pairs separated by commas
                    String rawFields = cursor.getString(cursor.getColumnIndex("ll"));
                    if (rawFields != null) {
                        // For "a:1,b:2," the tokens are "a:1" and "b:2". The trailing comma that
                        // storeIdentity writes yields no empty token, because StringTokenizer
                        // skips empty tokens.
                        StringTokenizer st = new StringTokenizer(rawFields, ",");
                        while (st.hasMoreTokens()) {
                            // A token "c" with no colon splits into one element and is added with
                            // a null value. For "a:1:2", only the pair a and 1 is kept.
                            String[] couple = st.nextToken().split(":");
                            if (couple.length > 1) {
                                identity.addRawWassupField(couple[0], couple[1]);
                            } else {
                                identity.addRawWassupField(couple[0], null);
                            }
                        }
                    }
                    identity.setHierarchicalLevel(cursor.getString(cursor.getColumnIndex("kk")));
                    identity.setUserId(cursor.getString(cursor.getColumnIndex("jj")));
                    identity.setCommercialSegment(cursor.getString(cursor.getColumnIndex("ii")));
                    identity.setLoggedIn(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("hh"))));
                    identity.setServiceType(cursor.getString(cursor.getColumnIndex("gg")));
                    identity.setUssoPassword(cursor.getString(cursor.getColumnIndex("ff")));
                }
            } finally {
                cursor.close();
            }
        }

        return identity;
    }


    /**
     * Sets "hh" to "false" on every local row where it is "true", updating each row through its
     * "zz" id appended to the content URI. Nothing changes when no row matches or the cursor is
     * null.
     */
    private void clearLastStoredFlag(Context context, LowLevelAuthenticationConfiguration configuration) {
        Uri uri;
        ContentResolver provider = context.getContentResolver();
        // Stored booleans are matched as the text "true", the same form that storeIdentity writes.
        String[] params = {Boolean.toString(true)};
        String[] columns = {"zz", "ff"};
        Cursor cursor = provider.query(WasUris.CONTENT_URI, columns, "hh=?", params, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    Long id;
                    ContentValues values = new ContentValues();
                    values.put("hh", Boolean.toString(false));
                    cursor.moveToFirst();
                    do {
                        id = cursor.getLong(cursor.getColumnIndex("zz"));
                        uri = ContentUris.withAppendedId(WasUris.CONTENT_URI, id);
                        provider.update(uri, values, null, null);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }


    /**
     * Deletes every local row matching the selection and returns true when at least one row was
     * removed. The "ff" value of the first match is read before the delete, because the row is
     * gone afterwards. On API 23 and later, that value followed by "e" names the WasParameterStore
     * entry that is removed with it.
     */
    private boolean removeIdentities(Context context, String whereClause, String[] whereArgs) {
        boolean status = true;
        String usso = null;
        ContentResolver provider = context.getContentResolver();
        String[] usps = {"ff"};
        Cursor cursor = provider.query(WasUris.CONTENT_URI, usps, whereClause, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    usso = cursor.getString(cursor.getColumnIndex("ff"));
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                cursor.close();
            }
        }
        // The delete runs even when the preceding query failed or matched nothing; only its row
        // count decides the result.
        int result = provider.delete(WasUris.CONTENT_URI, whereClause, whereArgs);
        if (result >= 1) {
            // also delete the parameter stored for the removed identity
            if (Build.VERSION.SDK_INT >= 23 && usso != null) {
                WasParameterStore.deleteParameter(context, usso + "e");
            }
        } else {
            status = false;
        }
        return status;
    }


    /**
     * Writes the identity to the SSO provider when the conditions below hold, then upserts it into
     * the local store.
     */
    private void storeIdentity(Context context, LowLevelAuthenticationConfiguration configuration, LowLevelAuthenticationIdentityImpl identity) {
        Cursor cursor;
        ContentValues values;
        ContentResolver provider = context.getContentResolver();
        ContentValues ssoValues = new ContentValues();
        values = new ContentValues();

        // The SSO record is written only from API 23, with a provider present, and when both the
        // usso login and the usso password are non-empty. Otherwise only the local store is
        // touched.
        if (Build.VERSION.SDK_INT >= 23 && this.ssoUri != null) {
            if ((identity.getUssoLogin() != null && !identity.getUssoLogin().isEmpty())
                && (identity.getUssoPassword() != null && !identity.getUssoPassword().isEmpty())) {
                String[] params = {identity.getUssoPassword()};
                String[] fields = {"a", "c", "b"};
                ssoValues.put("b", identity.getUserGivenLogin());
                ssoValues.put("c", identity.getUserGivenLogin());
                // "b" and "c" both get the user-given login, "d" gets the configured service id,
                // and "g" gets the identity type as decimal text.
                ssoValues.put("d", configuration.getServiceId());
                ssoValues.put("e", identity.getUssoLogin());
                ssoValues.put("f", identity.getUssoPassword());
                ssoValues.put("g", Integer.toString(identity.getIntType()));
                // "h" here, like "ee" in the local row, gets the mss as decimal text, or null when
                // getMss returns null.
                if (identity.getMss() == null) {
                    ssoValues.put("h", (String) null);
                } else {
                    ssoValues.put("h", Integer.toString(identity.getMss()));
                }

                // Existing SSO rows are matched on "f", the usso password. A match means this SSO
                // account is already recorded, possibly under other logins.
                cursor = provider.query(this.ssoUri, fields, "f=?", params, null);
                String oldB = null;
                String oldC = null;
                boolean updatable = false;
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            updatable = true;
                            // logins previously saved for this usso
                            oldB = cursor.getString(cursor.getColumnIndex("b"));
                            oldC = cursor.getString(cursor.getColumnIndex("c"));
                        }
                    } catch (Exception e) {
                        String m = "unable to remove previous sso identity:" + e.getMessage();
                    } finally {
                        cursor.close();
                    }
                }
                // Existing rows are replaced, not updated. removeSsoIdentities deletes them and
                // also drops their SsoParameterStore entry. Fingerprints saved under the old "b"
                // and "c" logins are then deleted, before the new row is inserted.
                if (updatable) {
                    //delete current association in provider
                    removeSsoIdentities(context, "f=?", params);

                    if (!TextUtils.isEmpty(oldB)) {
                        //delete old fingerprint
                        FingerPrintStore.deleteFingerPrint(oldB, context, this.ssoUri);
                    }
                    if (!TextUtils.isEmpty(oldC)) {
                        //delete old fingerprint
                        FingerPrintStore.deleteFingerPrint(oldC, context, this.ssoUri);
                    }
                }
                //save new values after updating
                provider.insert(this.ssoUri, ssoValues);
            }
        }

        // Local row values. "hh" is always set to "true" here, so this row becomes the one
        // getLastStoredIdentity returns.
        values.put("yy", Integer.toString(identity.getIntType()));
        values.put("xx", identity.getOrigin());
        values.put("ww", identity.getUserGivenLogin());
        values.put("vv", identity.getDisplayName());
        values.put("uu", identity.getMsisdn());
        values.put("tt", identity.getEmail());
        values.put("ss", identity.getCookieValue());
        values.put("rr", identity.getCookieName());
        values.put("qq", identity.getCookieDomain());
        values.put("pp", identity.getCookiePath());
        values.put("oo", Boolean.toString(identity.isCookieSecure()));
        values.put("nn", identity.getCookieExpiryDate());
        values.put("mm", identity.getUssoUri());
        String rawFields;
        // Serialises the raw fields in the format that queryIdentity parses: each key and value
        // joined by ":" and followed by ",". For example, {a=1, b=2} gives "a:1,b:2,". An absent
        // or empty map stores null.
        if (identity.getRawWassupFields() == null || identity.getRawWassupFields().keySet().size() <= 0) {
            rawFields = null;
        } else {
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = identity.getRawWassupFields().keySet().iterator();
            String field;
            while (iterator.hasNext()) {
                field = iterator.next();
                sb.append(field);
                sb.append(":");
                sb.append(identity.getRawWassupValue(field));
                sb.append(",");
            }
            rawFields = sb.toString();
        }
        values.put("ll", rawFields);
        values.put("kk", identity.getHierarchicalLevel());
        values.put("jj", identity.getUserId());
        values.put("ii", identity.getCommercialSegment());
        values.put("hh", Boolean.toString(true));
        values.put("gg", identity.getServiceType());
        values.put("ff", identity.getUssoPassword());
        if (identity.getMss() == null) {
            values.put("ee", (String) null);
        } else {
            values.put("ee", Integer.toString(identity.getMss()));
        }
        // Upsert keyed on "ff": every local row with the same usso password is updated in place
        // through its "zz" id. When none matches, or the query returns a null cursor, a new row is
        // inserted.
        String[] params = {identity.getUssoPassword()};
        String[] columnsSelection = {"zz"};
        cursor = provider.query(WasUris.CONTENT_URI, columnsSelection, "ff=?", params, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Long id = cursor.getLong(cursor.getColumnIndex("zz"));
                        provider.update(ContentUris.withAppendedId(WasUris.CONTENT_URI, id), values, null, null);
                    } while (cursor.moveToNext());
                } else {
                    provider.insert(WasUris.CONTENT_URI, values);
                }
            } finally {
                cursor.close();
            }
        } else {
            provider.insert(WasUris.CONTENT_URI, values);
        }
    }


    /**
     * Builds and enqueues one authentication request. The password always goes into the request
     * params, but AuthResponseListener receives it only when newIdentityToStore is true; otherwise
     * it gets null.
     */
    private void startAuthentication(String callbackKey,
                                     AuthMode authenticationMode,
                                     boolean strictIdentityUsage,
                                     boolean supportOnHttpConversion,
                                     String localId,
                                     String msisdn, String email, String password,
                                     LowLevelAuthenticationIdentityImpl storedIdentity,
                                     boolean newIdentityToStore) {
        String cookie = null;
        // A cookie is rebuilt only for identities that have no usso login but do have both a
        // cookie value and an expiry date. For example, name "n", value "v", domain "d", expiry
        // "x" and path "/" give "n=v; Domain=d; Expires=x; Path=/". A fresh identity from
        // authenticate has none of these, so its cookie stays null.
        if (storedIdentity.getUssoLogin() == null && storedIdentity.getCookieValue() != null && storedIdentity.getCookieExpiryDate() != null) {
            cookie = new StringBuffer().append(storedIdentity.getCookieName() + "=" + storedIdentity.getCookieValue()).append(";").append(" Domain=" + storedIdentity.getCookieDomain()).append(";").append(" Expires=" + storedIdentity.getCookieExpiryDate()).append(";").append(" Path=" + storedIdentity.getCookiePath()).toString();
        }
        AuthRequestParams params = new AuthRequestParams(this.context, this.configuration, authenticationMode, strictIdentityUsage, supportOnHttpConversion, msisdn, email, password, cookie, storedIdentity.getUssoLogin());
        // The listener's local id is the first non-null of localId, msisdn and email, or null when
        // all three are null.
        AuthResponseListener authResponseListener = new AuthResponseListener(this, callbackKey, authenticationMode, params.getCookieDomain(), supportOnHttpConversion, localId != null ? localId : msisdn != null ? msisdn : email != null ? email : null, storedIdentity, newIdentityToStore ? password : null);
        Request<String> request = new LowLevelAuthRequest(params, authResponseListener, new VolleyAuthErrorListener(this, callbackKey));
        // Tagging the request with callbackKey lets cancelOngoingAuthenticationRequest cancel it
        // by that key.
        request.setTag(callbackKey);
        request.setRetryPolicy(LowLevelAuthenticationUsingVolley.defaultRetryPolicy);
        LowLevelAuthenticationUsingVolley.requestQueue.add(request);
    }


    /**
     * Static and synchronized, so concurrent constructors create at most one queue. The queue is
     * built with the application context rather than the caller's context.
     */
    public static synchronized RequestQueue getQueueSingletonSafeThread(Context context) {
        if (LowLevelAuthenticationUsingVolley.requestQueue == null) {
            LowLevelAuthenticationUsingVolley.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return LowLevelAuthenticationUsingVolley.requestQueue;
    }


    /**
     * Shared path for the msisdn/email-and-password entry points: a fresh identity for the
     * configured platform, login-password mode and non-strict identity usage. The email flag sends
     * localUserId into exactly one of msisdn or email; email=true passes it as email and null as
     * msisdn.
     */
    private void authenticate(String callbackKey,
                              boolean supportOnHttpConversion,
                              String localUserId,
                              boolean email, String password,
                              boolean newIdentityToStore) {
        LowLevelAuthenticationIdentityImpl storedIdentity = new LowLevelAuthenticationIdentityImpl(this.configuration.getAuthenticationPlatform());
        AuthMode authenticationMode = new AuthMode(AuthMode.loginPassword);
        String msisdn = email ? null : localUserId;
        String email2 = email ? localUserId : null;
        this.startAuthentication(callbackKey, authenticationMode, false, supportOnHttpConversion, localUserId, msisdn, email2, password, storedIdentity, newIdentityToStore);
    }


    /**
     * Returns the distinct non-empty logins of all rows at uri in the given sort order, filtered
     * by the configured filter types, or null when none qualify. For each row, a throwaway
     * identity is built from the type and mss columns only so that its getFilterType can be
     * checked. Local rows give their "ww" login; SSO rows give "b", falling back to "c".
     */
    private String[] queryEmailsOrTels(String[] columns, String order, Uri uri, String usedType, String usedValue) {
        List<String> configuredResults = new ArrayList<>();
        ContentResolver provider = this.context.getContentResolver();
        Cursor cursor = provider.query(uri, columns, null, null, order);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        LowLevelAuthenticationIdentityImpl si = new LowLevelAuthenticationIdentityImpl(this.configuration.getAuthenticationPlatform());
                        // Integer.parseInt throws NumberFormatException when the type column is
                        // null or not numeric. The exception leaves the method after finally
                        // closes the cursor.
                        si.setIdentityType(Integer.parseInt(cursor.getString(cursor.getColumnIndex(usedType))));
                        si.setMss(cursor.getString(cursor.getColumnIndex(usedValue)));
                        String result;
                        if (uri.equals(WasUris.CONTENT_URI)) {
                            result = cursor.getString(cursor.getColumnIndex("ww"));
                        } else {
                            result = cursor.getString(cursor.getColumnIndex("b"));
                            if (TextUtils.isEmpty(result)) {
                                result = cursor.getString(cursor.getColumnIndex("c"));
                            }
                        }
                        // A null or empty filter list accepts every type. A duplicate login keeps
                        // its first position, so the result follows the query's sort order.
                        if (!TextUtils.isEmpty(result) && !configuredResults.contains(result) && (this.configuration.getFilterTypes() == null || this.configuration.getFilterTypes().length == 0 || Arrays.asList(this.configuration.getFilterTypes()).contains(si.getFilterType()))) {
                            configuredResults.add(result);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return (!configuredResults.isEmpty()) ? configuredResults.toArray(new String[configuredResults.size()]) : null;
    }


    /**
     * Reads the first matching SSO row into an identity that carries only the usso login, usso
     * password and type. Returns null before API 23, without a provider, when no row matches, when
     * the cursor has no extras, or when both the "b" and "c" logins are empty.
     */
    private LowLevelAuthenticationIdentityImpl querySsoIdentity(String whereClause, String[] whereArgs) {
        LowLevelAuthenticationIdentityImpl identity = null;
        //look for sso identity is not available before M.
        if (Build.VERSION.SDK_INT >= 23 && this.ssoUri != null) {
            ContentResolver provider = this.context.getContentResolver();
            Cursor cursor = provider.query(this.ssoUri, null, whereClause, whereArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0 && cursor.getExtras() != null) {
                        cursor.moveToFirst();
                        LowLevelAuthenticationIdentityImpl si = new LowLevelAuthenticationIdentityImpl(this.configuration.getAuthenticationPlatform());
                        String result = cursor.getString(cursor.getColumnIndex("b"));
                        //need at least one login
                        if (TextUtils.isEmpty(result)) {
                            result = cursor.getString(cursor.getColumnIndex("c"));
                        }
                        if (!TextUtils.isEmpty(result)) {
                            // The usso login comes from the extras bundle key "e", not from a
                            // column; the password comes from column "f" and the type from "g".
                            si.setUssoLogin(cursor.getExtras().getString("e"));
                            si.setUssoPassword(cursor.getString(cursor.getColumnIndex("f")));
                            si.setIdentityType(cursor.getInt(cursor.getColumnIndex("g")));
                            identity = si;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }


        return identity;
    }


    /**
     * SSO counterpart of removeIdentities. It reads "f" from the first match, deletes all matching
     * rows, and on success removes the SsoParameterStore entry named by that value followed by
     * "e". Returns false before API 23, without a provider, or when nothing was deleted.
     */
    private boolean removeSsoIdentities(Context context, String whereClause, String[] whereArgs) {
        boolean status = true;
        if (Build.VERSION.SDK_INT >= 23 && this.ssoUri != null) {
            String usso = null;
            ContentResolver provider = context.getContentResolver();
            String[] usps = {"f"};
            Cursor cursor = provider.query(this.ssoUri, usps, whereClause, whereArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        usso = cursor.getString(cursor.getColumnIndex("f"));
                    }
                } catch (Exception e) {
                    String m = "unable to remove sso identity:" + e.getMessage();
                } finally {
                    cursor.close();
                }
            }

            int result = provider.delete(this.ssoUri, whereClause, whereArgs);
            if (result >= 1) {
                // also delete the parameter stored for the removed sso identity
                SsoParameterStore.deleteParameter(context, usso + "e");
            } else {
                status = false;
            }
        } else {
            status = false;
        }

        return status;
    }


    /**
     * Synchronized; ignores null and any listener already registered.
     */
    @Override
    public synchronized void addListener(LowLevelAuthenticationListener listener) {
        if (listener != null && this.listeners != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }


    @Override
    public void authenticateImplicitlyWithLiveBoxCollective(String callbackKey,
                                                            boolean supportOnHttpConversion) {

        // Proceeds only when the active network reports TYPE_WIFI. Having no connectivity service
        // or no active network counts as not Wi-Fi.
        ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi = connManager != null && connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        if (isWifi) {
            LowLevelAuthenticationIdentityImpl storedIdentity = new LowLevelAuthenticationIdentityImpl(this.configuration.getAuthenticationPlatform());
            AuthMode authenticationMode = new AuthMode(AuthMode.collectiveImplicit);
            // Collective implicit mode sends no login, password or cookie; the fresh identity
            // supplies none.
            this.startAuthentication(callbackKey, authenticationMode, false, supportOnHttpConversion, null, null, null, null, storedIdentity, false);
        } else {
            // On any other network no request is queued, and the message goes to a
            // VolleyAuthErrorListener for this callback key.
            new VolleyAuthErrorListener(this, callbackKey).deliverSuccess("implicit livebox authentication only available on wifi network.");
        }
    }


    @Override
    public void authenticateImplicitlyWithMobile(String callbackKey,
                                                 boolean supportOnHttpConversion) {

    }

    /**
     * Uses the fingerprint stored for this email in the SSO provider as the password, with
     * newIdentityToStore set to true so the response listener receives it. Without a provider or a
     * stored fingerprint, no request is made and a message goes to the error listener instead.
     */
    @Override
    public void authenticateWithEmailAndFingerPrint(String callbackKey,
                                                    boolean supportOnHttpConversion,
                                                    String email) {
        String fingerPrint;
        if (this.ssoUri == null) {
            new VolleyAuthErrorListener(this, callbackKey).deliverSuccess("no sso provider with fingerprint for this account.");
        } else if ((fingerPrint = FingerPrintStore.getFingerPrint(email, this.context, this.ssoUri)) != null) {
            this.authenticate(callbackKey, supportOnHttpConversion, email, true, fingerPrint, true);
        } else {
            new VolleyAuthErrorListener(this, callbackKey).deliverSuccess("no fingerprint registred for this account.");
        }
    }


    @Override
    public void authenticateWithEmailAndPassword(String callbackKey,
                                                 boolean supportOnHttpConversion,
                                                 String email,
                                                 String password) {
        // The identity is not marked for storing, so AuthResponseListener gets a null password.
        this.authenticate(callbackKey, supportOnHttpConversion, email, true, password, false);
    }


    @Override
    public void authenticateWithEmailAndPassword(String callbackKey,
                                                 boolean supportOnHttpConversion,
                                                 String email,
                                                 String password,
                                                 boolean storeIdentity) {
        this.authenticate(callbackKey, supportOnHttpConversion, email, true, password, storeIdentity);
    }


    /**
     * Replays the identity whose "hh" is "true", in strict mode with HTTP conversion support, and
     * passes its user-given login as the local id. Its stored cookie or usso login goes into the
     * request.
     */
    @Override
    public void authenticateWithLastStoredIdentity(String callbackKey) {
        LowLevelAuthenticationIdentityImpl identity = (LowLevelAuthenticationIdentityImpl) LowLevelAuthenticationUsingVolley.this.getLastStoredIdentity();
        if (identity != null) {
            this.startAuthentication(callbackKey, new AuthMode(AuthMode.loginPassword), true, true, identity.getUserGivenLogin(), null, null, null, identity, false);
        } else {
            new VolleyAuthErrorListener(this, callbackKey).deliverSuccess("Unable to reuse previous identity, no stored identity available.");
        }
    }


    /**
     * Same flow as the email variant, except that email=false sends the login to msisdn.
     */
    @Override
    public void authenticateWithMsisdnAndFingerPrint(String callbackKey,
                                                     boolean supportOnHttpConversion,
                                                     String msisdn) {
        String fingerPrint;
        if (this.ssoUri == null) {
            new VolleyAuthErrorListener(this, callbackKey).deliverSuccess("no sso provider with fingerprint for this account.");
        } else if ((fingerPrint = FingerPrintStore.getFingerPrint(msisdn, this.context, this.ssoUri)) != null) {
            this.authenticate(callbackKey, supportOnHttpConversion, msisdn, false, fingerPrint, true);
        } else {
            new VolleyAuthErrorListener(this, callbackKey).deliverSuccess("no fingerprint registred for this account.");
        }
    }


    @Override
    public void authenticateWithMsisdnAndPassword(String callbackKey,
                                                  boolean supportOnHttpConversion,
                                                  String msisdn,
                                                  String password) {
        this.authenticate(callbackKey, supportOnHttpConversion, msisdn, false, password, false);
    }


    @Override
    public void authenticateWithMsisdnAndPassword(String callbackKey,
                                                  boolean supportOnHttpConversion,
                                                  String msisdn,
                                                  String password,
                                                  boolean storeIdentity) {
        this.authenticate(callbackKey, supportOnHttpConversion, msisdn, false, password, storeIdentity);
    }


    /**
     * Authenticates with the usso login and password found in the SSO provider for
     * targetAuthenticationId. That id is also the local id given to the response listener.
     */
    @Override
    public void authenticateWithSsoIdentity(String targetAuthenticationId, String callbackKey) {
        LowLevelAuthenticationIdentityImpl identity = (LowLevelAuthenticationIdentityImpl) findSsoIdentity(targetAuthenticationId);
        if (identity != null) {
            this.startAuthentication(callbackKey, new AuthMode(AuthMode.loginPassword), true, true, targetAuthenticationId, null, null, null, identity, false);
        } else {
            new VolleyAuthErrorListener(this, callbackKey).deliverSuccess("Unable to reuse previous identity, no stored identity available.");
        }
    }


    /**
     * Uses the local row whose "uu" or "tt" column equals localId, trying "uu" first.
     */
    @Override
    public void authenticateWithStoredIdentity(String localId, String callbackKey) {
        LowLevelAuthenticationIdentityImpl identity = (LowLevelAuthenticationIdentityImpl) LowLevelAuthenticationUsingVolley.this.getStoredIdentity(localId);
        if (identity != null) {
            this.startAuthentication(callbackKey, new AuthMode(AuthMode.loginPassword), true, true, localId, null, null, null, identity, false);
        } else {
            new VolleyAuthErrorListener(this, callbackKey).deliverSuccess("Unable to reuse previous identity, no stored identity available.");
        }
    }


    @Override
    public void cancelOngoingAuthenticationRequest(String callbackKey) {
        // Cancels every request in the shared queue tagged with callbackKey, including requests
        // that other instances enqueued with the same key.
        LowLevelAuthenticationUsingVolley.requestQueue.cancelAll(callbackKey);

    }


    /**
     * Called after a successful login. The order matters: every "hh" flag is cleared before
     * storeIdentity writes "true", which leaves the rows just written as the only ones
     * getLastStoredIdentity can find.
     */
    protected void saveIdentity(LowLevelAuthenticationIdentityImpl identity) {
        identity.setLoggedIn(true);
        identity.setStartTimer();
        this.clearLastStoredFlag(this.context, this.configuration);
        this.storeIdentity(this.context, this.configuration, identity);
    }


    /**
     * The identity is recorded as current before any listener is called, so listeners that call
     * getCurrentIdentity see it. Iterating over a copy lets a listener add or remove listeners
     * during the callback.
     */
    protected void notifyAuthenticationSuccess(String callbackKey, LowLevelAuthenticationIdentityImpl identity) {
        this.currentIdentity = identity;
        ArrayList list = new ArrayList();
        list.addAll(this.listeners);
        for (int i = 0, size = list.size(); i < size; ++i) {
            ((LowLevelAuthenticationListener) list.get(i)).onAuthenticationSuccess(callbackKey);
        }
    }


    @Override
    public LowLevelAuthenticationIdentity getCurrentIdentity() {
        return this.currentIdentity;
    }


    /**
     * Returns SSO logins ordered by "a" descending, with "g" and "h" used as type and mss for
     * filtering. Returns null before API 23, without a provider, or when no login qualifies.
     */
    @Override
    public String[] getEmailsOrTelsOfSsoIdentities() {
        String[] columns = new String[]{"c", "b", "g", "a", "h"};
        //look for sso identity is not available before M.
        if (Build.VERSION.SDK_INT >= 23 && this.ssoUri != null) {
            return this.queryEmailsOrTels(columns, "a DESC", this.ssoUri, "g", "h");
        }
        return null;
    }


    @Override
    public String[] getEmailsOrTelsOfStoredIdentities() {
        String[] columns = new String[]{"ww", "yy", "zz", "ee"};
        // Returns local logins ordered by "zz" descending; "yy" and "ee" give the type and mss
        // used for filtering.
        return this.queryEmailsOrTels(columns, "zz DESC", WasUris.CONTENT_URI, "yy", "ee");
    }


    @Override
    public LowLevelAuthenticationIdentity getLastStoredIdentity() {
        // Returns the local row whose "hh" equals "true". If several rows carry it, the first one
        // the provider returns wins.
        return this.queryIdentity("hh=?", new String[]{Boolean.toString(true)});
    }


    @Override
    public String getLowLevelApiVersion() {
        // Falls back to "all" only when no configuration was given.
        String version = "all";
        if (this.configuration != null) {
            version = this.configuration.getLowLevelApiVersion();
        }

        return version;

    }


    /**
     * Tries the column filled from getMsisdn first, then the one filled from getEmail, so a value
     * present in both finds the msisdn match.
     */
    @Override
    public LowLevelAuthenticationIdentity getStoredIdentity(String localUserId) {
        String[] params = {localUserId};
        LowLevelAuthenticationIdentityImpl identity = this.queryIdentity("uu=?", params);
        if (identity == null) {
            identity = this.queryIdentity("tt=?", params);
        }

        return identity;

    }


    /**
     * Does nothing without an SSO provider.
     */
    protected void storeFingerPrint(String email, String fingerPrint) {
        if (this.ssoUri != null) {
            FingerPrintStore.saveFingerPrint(email, fingerPrint, this.context, this.ssoUri);
        }
    }


    @Override
    public boolean isFingerPrintAvailable(String email) {
        // Returns false without a provider.
        if (this.ssoUri != null) {
            return FingerPrintStore.hasFingerPrint(email, this.context, this.ssoUri);
        }

        return false;
    }


    /**
     * Delivers the reason to a copy of the listener list, as notifyAuthenticationSuccess does;
     * currentIdentity is left unchanged.
     */
    protected void notifyAuthenticationFailure(String callbackKey, String reason) {
        ArrayList list = new ArrayList();
        list.addAll(this.listeners);

        for (int i = 0, size = list.size(); i < size; ++i) {
            ((LowLevelAuthenticationListener) list.get(i)).onAuthenticationFailure(callbackKey, reason);

        }
    }


    @Override
    public void removeFingerPrintAccount(String email) {
        // Does nothing without a provider.
        if (this.ssoUri != null) {
            FingerPrintStore.deleteFingerPrint(email, this.context, this.ssoUri);
        }
    }


    @Override
    public synchronized void removeListener(LowLevelAuthenticationListener listener) {
        // Synchronized; removing a listener that is not registered changes nothing.
        if (listener != null && this.listeners.size() > 0) {
            this.listeners.remove(listener);
        }
    }


    @Override
    public boolean removeSsoIdentity(String email) {
        boolean result = false;
        String[] params = {email};
        //look for sso identity is not available before M.
        if (Build.VERSION.SDK_INT >= 23) {
            // Tries "b" first, then "c"; the second attempt runs only when the first deleted
            // nothing. Before API 23 this returns false without touching the provider.
            result = this.removeSsoIdentities(this.context, "b=?", params);
            if (!result) {
                result = this.removeSsoIdentities(this.context, "c=?", params);
            }
        }
        return result;
    }


    @Override
    public boolean removeStoredIdentity(String login) {
        String[] params = {login};
        boolean result;
        // Matches "uu" first and falls back to "tt" only when the first delete removed no row.
        result = this.removeIdentities(this.context, "uu=?", params);
        if (!result) {
            result = this.removeIdentities(this.context, "tt=?", params);
        }

        return result;
    }


    @Override
    public void shutdownAndReleaseCurrentAuthenticationSession() {
        // Only forgets the in-memory identity. Stored rows and their "hh" flag remain, so
        // getLastStoredIdentity still finds the identity.
        this.currentIdentity = null;
    }


    @Override
    public boolean signOutAndRemoveLastStoredIdentity() {
        // Unflags the last stored identity without deleting it, so getStoredIdentity can still
        // find the row. Always returns true.
        this.clearLastStoredFlag(this.context, this.configuration);
        this.currentIdentity = null;
        return true;
    }

}
