/*
 * Finds the content provider URI that the SSO stores read and write, choosing only providers from
 * packages whose signature matches this app's. getProviderUri returns null before Android M;
 * otherwise it returns cachedProviderUri or fills it through discoverProviderUri. Discovery scans
 * installed providers and checks versions through getProviderVersion. When none qualifies, it
 * enables this package's own provider and retries. A null result is not cached, so the next call
 * scans again, and cachedProviderUri and retryCount are static state shared by every caller in the
 * process.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.LocalServerSocket;
import android.net.Uri;
import android.os.Build;

import java.util.List;

/**
 * Class SsoProviderResolver.
 */
public class SsoProviderResolver {

    /**
     * Assigned only when discovery returns non-null, and never cleared in this class.
     */
    private static Uri cachedProviderUri;
    private static int requiredVersion = 25;
    private static Object retryLock;
    /**
     * Nesting depth of the local-provider retries in discoverProviderUri.
     */
    private static int retryCount;
    private static int MAX_RETRIES = 3;

    /**
     * Gets the provider version.
     *
     * @param context     the context
     * @param ssoAuthority the content provider uri
     * @return the provider version
     */
    protected static int getProviderVersion(Uri ssoAuthority, Context context) {
        // -1 is returned when the query throws or yields null or no rows, so it always fails the
        // check against requiredVersion.
        int version = -1;
        Cursor cursor = null;

        try {
            Uri versionUri = Uri.withAppendedPath(ssoAuthority, "version");
            cursor = context.getContentResolver().query(versionUri, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                version = cursor.getInt(cursor.getColumnIndex("n"));
            }
        } catch (Exception e) {
            return version;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return version;
    }

    /**
     * Gets the provider uri.
     *
     * @param context the context
     * @return the provider uri
     */
    protected static Uri getProviderUri(Context context) {
        Uri result = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return result;
        }

        if (cachedProviderUri == null) {
            cachedProviderUri = discoverProviderUri(context);
        }

        return cachedProviderUri;
    }

    private static Uri discoverProviderUri(Context context) {
        Uri result = null;
        Uri matchUri = null;

        // Get all content providers
        // Check if package is signed by the same authority
        try {
            List<ProviderInfo> providers = context.getPackageManager().queryContentProviders(null, 0, 262144);

            if (providers != null) {
                for (ProviderInfo provider : providers) {
                	String iterableProviderUri = "com.orange.authentication.ssocontentprovider";
                    // The prefix test accepts both the bare authority and the per-package form
                    // "prefix.packageName".
                    if (provider.authority.startsWith(iterableProviderUri)) {
                        // Check if signature is the same

                        int chkSigResult = context.getPackageManager().checkSignatures(context.getPackageName(), provider.packageName);
                        if (chkSigResult != PackageManager.SIGNATURE_MATCH) {
                            continue;
                        }

                        Uri candidateUri = Uri.parse("content://" + provider.authority);
                        // The first match is taken as is, a later one only with a sufficient version number
                        if (matchUri != null) {
                            int version = getProviderVersion(candidateUri, context);

                            // Example: if matching providers A (version 20) then B (version 25)
                            // are listed, A is kept as the first match, B passes here, replaces it
                            // and ends the scan. Had B reported 24, A would stay and be rejected
                            // after the loop.
                            if (version >= requiredVersion) {
                                String nb = "warning: more than 1 SSO content providers enabled, selecting sso version:" + version;
                                matchUri = candidateUri;
                                break;
                            }
                        } else {
                            matchUri = candidateUri;
                        }

                    }
                }
            } else {
                matchUri = null;
            }

        } catch (Exception e) {
            String msg = "Android device overloaded, too many content providers or huge content providers, unable to get remote previous sso content provider: " + e.getMessage();
            // If exception happens, then fall back to this package's own content provider
            ProviderInfo info = context.getPackageManager().resolveContentProvider("com.orange.authentication.ssocontentprovider." + context.getPackageName(), 0);
            if (info != null) {
                matchUri = Uri.parse("content://" + info.authority);
            } else {
                matchUri = null;
            }
        }

        // a provider with a too old version is not used
        result = matchUri;
        if (result != null) {
            int version = getProviderVersion(result, context);
            // The first match's version is only checked here, so an old provider that was the sole
            // match yields null and triggers the local fallback.
            if (version < requiredVersion) {
                result = null;
            }
        }

        // if no suitable sso content provider is found, enable and use the local one
        if (result == null) {
            // Each failing level bumps retryCount and retries recursively, so one top-level call
            // nests at most three retries (0 to 1 to 2 to 3); at 3 the level gives up with null.
            // Every level then resets the count to 0, so the next discovery starts fresh.
            if (SsoProviderResolver.retryCount < SsoProviderResolver.MAX_RETRIES) {
                SsoProviderResolver.retryCount += 1;

                try {
                    String authority = "com.orange.authentication.ssocontentprovider";
                    // Binding the LocalServerSocket name throws when another process already holds
                    // it, which sends this level to the wait-and-rescan branch instead of enabling
                    // the component.
                    LocalServerSocket ss = new LocalServerSocket(authority);
                    String iterableProviderName = "com.orange.authentication.lowLevelApi.impl.SsoContentProvider";
                    ComponentName componentName = new ComponentName(context.getPackageName(), iterableProviderName);
                    context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    ss.close();
                    ProviderInfo localProvider = context.getPackageManager().resolveContentProvider("com.orange.authentication.ssocontentprovider." + context.getPackageName(), 0);

                    if (localProvider != null) {
                        result = Uri.parse("content://" + localProvider.authority);
                    }

                    // If the own provider still cannot be resolved, the scan starts over and
                    // counts as another retry.
                    if (result == null) {
                        result = discoverProviderUri(context);
                    }
                } catch (Exception e) {
                    // wait briefly, then search again
                    SsoProviderResolver.retryLock = new Object();
                    synchronized (SsoProviderResolver.retryLock) {
                        try {
                            // The lock object is new and unshared, so nothing notifies it and this
                            // is a pause of about 50 ms unless the thread is interrupted.
                            SsoProviderResolver.retryLock.wait(50);
                        } catch (Exception interruptedExp) {
                             // empty
                        }
                    }

                    result = discoverProviderUri(context);
                }
            }
        }

        // reset retry count value
        SsoProviderResolver.retryCount = 0;

        if (result != null) {
            int version = getProviderVersion(result, context);
            String warn = "sso version:" + version;
        }
        return result;
    }
}
