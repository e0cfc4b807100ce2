/*
 * Keeps one process-wide manager, built by init from an AppsPlusConfig and returned by
 * getInstance, which throws until init has run. refreshAppList queries the catalogue through the
 * shared RequestManager and parses the JSON into AppList objects. When the device is offline, the
 * request fails or the response is unreadable, it rebuilds the list from the Volley cache entry of
 * the same URL. Each result goes to the listener that asked and to the config's listener.
 * sendMarkerWithValue posts timestamped tracking events only while tracking is on.
 */
package com.orange.essentials.appsplus.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orange.essentials.appsplus.callback.AppListListener;
import com.orange.essentials.appsplus.callback.AppStatListener;
import com.orange.essentials.appsplus.log.AppsPlusLogger;
import com.orange.essentials.appsplus.model.AppInfo;
import com.orange.essentials.appsplus.model.AppList;
import com.orange.essentials.appsplus.network.AppObjectRequest;
import com.orange.essentials.appsplus.network.AppsJsonArrayRequest;
import com.orange.essentials.appsplus.network.RequestManager;
import com.orange.essentials.appsplus.tracking.TrackingEvent;
import com.orange.vvm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Loads the recommended apps from the apps catalogue and sends the tracking markers. The catalogue
 * and tracking addresses are the string resources appsplus_catalogue_url and appsplus_tracking_url,
 * each formatted with the app key.
 */
public class AppsPlusManager {

    /** State given to onNetworkStateChanged when no network is available. */
    private static final int NETWORK_STATE_DISCONNECTED = 1;

    /**
     * init and getInstance are both synchronized on the class, so a caller of getInstance sees an
     * instance that init has fully built.
     */
    private static AppsPlusManager instance;

    private final AppsPlusConfig config;
    /**
     * Starts from the config's value and changes only through setTrackingEnabled.
     */
    private boolean trackingEnabled;

    /**
     * It only logs the app name; none of its callbacks sends a marker.
     */
    private final AppStatListener statListener = new AppStatListener() {
        @Override
        public void onAppShared(AppInfo appInfo) {
            AppsPlusLogger.info("AppsPlusManager - app shared: " + appInfo.name);
        }

        @Override
        public void onAppOpened(AppInfo appInfo) {
            AppsPlusLogger.info("AppsPlusManager - app opened: " + appInfo.name);
        }

        @Override
        public void onStoreOpened(AppInfo appInfo) {
            AppsPlusLogger.info("AppsPlusManager - store opened: " + appInfo.name);
        }
    };

    private AppsPlusManager(AppsPlusConfig config) {
        this.config = config;
        this.trackingEnabled = config.trackingEnabled;
    }

    /**
     * A later call replaces the instance, and with it the config and tracking flag, for every
     * subsequent getInstance caller.
     */
    public static synchronized void init(AppsPlusConfig config) {
        instance = new AppsPlusManager(config);
    }

    public static synchronized AppsPlusManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppsPlusManager.init was not called");
        }
        return instance;
    }

    /**
     * A missing connectivity service and a missing active network both count as offline.
     */
    static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setTrackingEnabled(boolean enabled) {
        AppsPlusLogger.info("AppsPlusManager - tracking enabled: " + enabled);
        this.trackingEnabled = enabled;
    }

    public AppStatListener getStatListener() {
        return statListener;
    }

    private String catalogueUrl() {
        return config.context.getString(R.string.appsplus_catalogue_url, config.appKey);
    }

    /**
     * Asks the catalogue for the list. The listener is told the request started, then gets the
     * list; without a network, or when the request fails, it gets the last list kept in the
     * cache (isFallback true), empty when there is none.
     */
    public void refreshAppList(final AppListListener listener) {
        // The listener is told first, even when the answer then comes straight from the cache.
        listener.onAppListUpdateRequested();
        final String url = catalogueUrl();
        // When offline, the cached list is delivered on the calling thread before refreshAppList
        // returns. Otherwise delivery happens in the Volley callbacks below.
        if (!isConnected(config.context)) {
            AppsPlusLogger.info("AppsPlusManager - no network");
            listener.onNetworkStateChanged(NETWORK_STATE_DISCONNECTED);
            deliver(listener, cachedList(url), true);
            return;
        }
        // cachedList looks up the cache under this same URL, so a fallback only finds a list that
        // an earlier request stored under that key.
        RequestManager.getInstance(config.context).addToRequestQueue(new AppObjectRequest(url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // A missing "lists", "apps" or app "name" makes parse throw, and the
                            // whole response is replaced by the cached list.
                            deliver(listener, parse(response.data), false);
                        } catch (JSONException e) {
                            AppsPlusLogger.error("AppsPlusManager - unreadable list: " + e);
                            deliver(listener, cachedList(url), true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppsPlusLogger.error("AppsPlusManager - list request failed: " + error);
                        deliver(listener, cachedList(url), true);
                    }
                }));
    }

    /**
     * The config listener is skipped when it is the very listener that asked, so passing
     * config.listener to refreshAppList does not deliver the list twice.
     */
    private void deliver(AppListListener listener, ArrayList<AppList> lists, boolean isFallback) {
        listener.onAppListReceived(lists, isFallback);
        if (config.listener != null && config.listener != listener) {
            config.listener.onAppListReceived(lists, isFallback);
        }
    }

    private ArrayList<AppList> cachedList(String url) {
        // The result is an empty list when there is no entry or its bytes do not parse.
        Cache.Entry entry = RequestManager.getInstance(config.context).getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                return parse(entry.data);
            } catch (JSONException e) {
                AppsPlusLogger.error("AppsPlusManager - unreadable cached list: " + e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * {"lists": [{"title", "source", "apps": [{"type", "author", "name", "iconUrl", "version",
     * "description"}]}]}: name is the package, author the title shown, version the store link.
     */
    private static ArrayList<AppList> parse(byte[] data) throws JSONException {
        // The bytes are decoded as UTF-8. A missing "lists" array throws JSONException, and the
        // caller falls back to the cache.
        JSONArray lists = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("lists");
        ArrayList<AppList> result = new ArrayList<>();
        for (int i = 0; i < lists.length(); i++) {
            JSONObject jsonList = lists.getJSONObject(i);
            AppList appList = new AppList();
            // Giving the object's own field as the fallback keeps the AppList default when "title"
            // or "source" is absent. Type works the same way for AppInfo below.
            appList.title = jsonList.optString("title", appList.title);
            appList.source = jsonList.optString("source", appList.source);
            JSONArray apps = jsonList.getJSONArray("apps");
            for (int j = 0; j < apps.length(); j++) {
                JSONObject jsonApp = apps.getJSONObject(j);
                AppInfo app = new AppInfo();
                app.type = jsonApp.optString("type", app.type);
                // The one-argument optString returns "" when the key is absent, so a missing
                // author, icon, version or description becomes an empty string. A missing name
                // throws.
                app.author = jsonApp.optString("author");
                app.name = jsonApp.getString("name");
                app.iconUrl = jsonApp.optString("iconUrl");
                app.version = jsonApp.optString("version");
                app.setDescription(jsonApp.optString("description"));
                appList.apps.add(app);
            }
            result.add(appList);
        }
        return result;
    }

    public void sendMarker(String marker) {
        // Sends an empty string as the value.
        sendMarkerWithValue(marker, "");
    }

    /**
     * Posts one tracking event, the value as its mid, only while tracking is on.
     */
    public void sendMarkerWithValue(String marker, String value) {
        // While tracking is off, the marker is dropped, not kept for later.
        if (!trackingEnabled) {
            return;
        }
        // A new formatter is built on each call. The time is written in UTC with a literal Z, and
        // Locale.US keeps ASCII digits whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The body is a JSON array holding this single event.
        JSONArray events = new JSONArray();
        try {
            // If the event cannot be turned into JSON, the marker is logged and no request is
            // made.
            events.put(new TrackingEvent(marker, format.format(new Date()), value).toJson());
        } catch (JSONException e) {
            AppsPlusLogger.error("AppsPlusManager - marker not sent: " + e);
            return;
        }
        String url = config.context.getString(R.string.appsplus_tracking_url, config.appKey);
        RequestManager.getInstance(config.context).addToRequestQueue(new AppsJsonArrayRequest(url, events,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        AppsPlusLogger.info("AppsPlusManager - marker sent: " + marker);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppsPlusLogger.error("AppsPlusManager - marker not sent: " + error);
                    }
                }));
    }
}
