/*
 * Android background service that gathers device and network details, builds one engine object on
 * demand from them, and returns it as the binder to bound clients. It also reports
 * network-provider locations while e.b() returns true. onCreate fills the device bundle and reads
 * connectivity into the network bundle. It then registers connectivity and shutdown receivers and
 * posts a startup task to run after 30 seconds; building the engine in a() removes that task.
 * Location fixes arrive as start intents and go through a(Location), which keeps only newer fixes
 * and runs one reporting task at a time. Other start intents may carry crash details that are
 * forwarded to the engine.
 */
package com.microsoft.azure.engagement.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;
import java.util.TimeZone;

public final class EngagementService extends Service implements at {

    /**
     * Startup task posted in onCreate; it only runs if a() has not built the engine within 30
     * seconds.
     */
    private Runnable x;
    /**
     * Null until a() first runs; after that every bind, rebind, unbind and non-location start uses
     * this same instance.
     */
    l e;
    /**
     * Set by the first onStart with a non-null intent; onBind uses it to avoid starting the
     * service again once it is already started.
     */
    private boolean b;
    private q a;
    private bo c;
    ay d;
    private c f_3;
    private e g;
    private TelephonyManager h;
    private ConnectivityManager i;
    /**
     * True only while the active network reports CONNECTED; recomputed by each call to b().
     */
    boolean j;
    /**
     * Rebuilt by each call to b(); the engine receives whichever bundle is current when a()
     * creates it.
     */
    Bundle k;
    /**
     * Carrier country ISO code from the latest b(); when it is empty, c() may start a lookup.
     */
    private String l;
    /**
     * Device description bundle, filled once in onCreate and handed to the engine on creation.
     */
    private Bundle m;
    private LocationManager n;
    /**
     * Whether location updates are currently requested; it makes d() and e() act only on a real
     * on/off change.
     */
    private boolean o_2;
    /**
     * getTime() of the newest reported fix, in milliseconds; it starts at 0, so the first fix with
     * a positive time is accepted.
     */
    private long p;
    /**
     * If set before the engine exists, a() passes it with r to e.a; while u is non-null, c()
     * starts nothing.
     */
    h q;
    String r;
    /**
     * Task reporting the newest fix; it is cancelled before being replaced, so at most one runs.
     */
    private d s;
    /**
     * PendingIntent that sends location updates back to this service with the LAZY_CHANGED action;
     * null while reporting is off.
     */
    private PendingIntent t;
    h u;
    String v;
    /**
     * Non-null once c() has started its task, which keeps c() from starting a second one.
     */
    private bu w;
    /**
     * Configuration received in a(l, m); c() requires its a() to be non-empty.
     */
    private m y;

    /**
     * The strict comparison drops repeated and older fixes: with p = 1000, a fix timed 1000 is
     * ignored, while one timed 1500 sets p to 1500 and replaces the running task.
     */
    private void a(Location location) {

        // Only report locations newer than the last reported one
        if (location.getTime() > p) {

            // Keep track of the time of this location
            p = location.getTime();
            o.a("engagement-service", "New location: " + location);

            // Stop report current location if necessary
            if (s != null) {
                s.cancel(true);
            }

            // Create a new task to report this location
            s = new d(EngagementService.this);
            s.execute(location);

        }

    }

    /**
     * Gets the engine from a(), creating it if needed, and passes it the bind intent before
     * returning it.
     */
    private l b(Intent intent) {
        l resultingEngine = a();
        resultingEngine.a(intent);
        return resultingEngine;
    }

    /**
     * Builds the engine once from the device bundle m, the current network bundle k, d and this
     * service as listener; later calls return the same instance. After creation it replays any q/r
     * and u/v values that were set earlier.
     */
    private l a() {
        if (e == null) {
            f.a().getPackageName();
            e = new l(m, k, d, this);
            f.c().removeCallbacks(x);

            if (q != null) {
                e.a(q, r);
            }

            if (u != null) {
                e.b(u, v);
            }
        }

        return e;
    }

    /**
     * Called from onCreate before d is built, so that d.a(j) sees the current state.
     */
    final void b() {
        NetworkInfo activeNetwork = null;
        // Without ACCESS_NETWORK_STATE this throws SecurityException, a RuntimeException;
        // activeNetwork then stays null, j becomes false and networkType is NONE.
        try {
            activeNetwork = i.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            o.a("engagement-service", "Could not get network info", e);
            a.e("Could not get network info and thus stuck in disconnected state, please check you declared " + android.Manifest.permission.ACCESS_NETWORK_STATE);
        }
        o.b("engagement-service", "Active network info=" + activeNetwork);

        // A CONNECTING or SUSPENDED network leaves j false.
        j = (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED);
        // A fresh bundle each time, so keys from an earlier state, such as networkSubtype, do not
        // linger.
        k = new Bundle();
        if (!j) {
            k.putString("networkType", "NONE");
        } else {

            String type = activeNetwork.getTypeName();
            k.putString("networkType", type);
            // Only non-WiFi/WiMAX types get a subtype; for example, a MOBILE network may add a
            // subtype such as LTE, while WIFI adds none.
            if (! "WIFI".equals(type) && ! "WIMAX".equals(type)) {
                String subType = activeNetwork.getSubtypeName();
                if (subType != null && subType.length() > 0) {
                    k.putString("networkSubtype", activeNetwork.getSubtypeName());
                }
            }

        }

        String name = h.getNetworkOperatorName();
        if (!TextUtils.isEmpty(name)) {
            k.putString("carrierName", name);
        }

        // Kept in a field because c() checks it; an empty value triggers an attempt in c().
        l = h.getNetworkCountryIso();
        if (!TextUtils.isEmpty(l)) {
            k.putString("carrierCountry", l);
        } else {
            c();
        }
    }

    /**
     * Starts at most one b_2 task, handing it to c.a. It runs only when the carrier country is
     * empty, the network is connected, u is null, the engine exists and the configuration has a
     * non-empty a(). It is called from both b() and a(l, m), so whichever condition arrives last
     * triggers it.
     */
    private void c() {

        if (TextUtils.isEmpty(l)
                && j
                && u == null
                && e != null
                && w == null
                && y != null
                && !TextUtils.isEmpty(y.a())) {
            w = new b_2(EngagementService.this);
            c.a(w);
        }

    }

    /**
     * If no location permission is granted or the network provider is absent, o_2 stays false, so
     * a later call can try again.
     */
    private void d() {
        if (!o_2) {

            // Check permission and provider availability
            if (checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (n.getProvider(LocationManager.NETWORK_PROVIDER) != null) {

                    // Start report location
                    o_2 = true;
                    o.c("engagement-service", "Location report started");

                    // Report the last known location first
                    Location lastKnownLocation = n.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastKnownLocation != null) {
                        a(lastKnownLocation);
                    }

                    // Start continuous location reporting
                    Intent lazyIntent = new Intent(EngagementService.this, EngagementService.class);
                    lazyIntent.setAction("com.microsoft.azure.engagement.intent.action.LOCATION_LAZY_CHANGED");
                    t = PendingIntent.getService(EngagementService.this, 0, lazyIntent, 0);
                    // Asks for updates at a minimum interval of 600000 ms (10 minutes) and a
                    // minimum distance of 1000 metres; each fix arrives through onStart in the
                    // "location" extra.
                    n.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 60 * 1000, 1000.0f, t);

                }
            }
        }
    }

    /**
     * Reverses d(); calling it while reporting is off does nothing, which lets onDestroy call it
     * unconditionally.
     */
    private void e() {
        if (o_2) {

            // Stop report location
            o_2 = false;
            o.c("engagement-service", "Location report stopped");

            // Stop continuous location reporting
            if (t != null) {
                t.cancel();
                n.removeUpdates(t);
                t = null;
            }

            // and stop report current location if necessary
            if (s != null) {
                s.cancel(true);
                s = null;
            }
        }
    }

    /**
     * Requires e to be non-null; it is called after the engine reports its configuration.
     */
    private void f() {
        if (e.b()) {
            d();
        } else {
            e();
        }
    }

    /**
     * If no start intent has arrived yet, the service starts itself, so it stays alive after
     * clients unbind until stopSelf in a(l).
     */
    @Override
    public IBinder onBind(Intent intent) {
        o.c("engagement-service", "Service onBind(" + intent + ")");
        a(intent);
        l resultingEngine = b(intent);
        if (resultingEngine != null && !b) {
            startService(new Intent(this, EngagementService.class));
        }
        return resultingEngine;
    }

    @Override
    public void onCreate() {
        o.c("engagement-service", "Service onCreate()");
        f.a(getApplicationContext());
        a = new q();

        // Prepare device info
        m = new Bundle();

        // Firmware version
        m.putString("firmwareVersion", Build.VERSION.RELEASE);

        // Android API level
        m.putInt("androidAPILevel", Build.VERSION.SDK_INT);

        // Firmware identifier
        m.putString("firmwareName", Build.ID);

        // Phone model
        m.putString("phoneModel", Build.MODEL);

        // Phone manufacturer
        m.putString("phoneManufacturer", Build.MANUFACTURER);

        // Phone language
        m.putString("locale", Locale.getDefault().getLanguage());

        // Phone time zone (offset to GMT is reported in minutes)
        TimeZone tz = TimeZone.getDefault();
        // getOffset returns milliseconds for the current instant, including daylight saving; for
        // example, 7200000 ms becomes 120 minutes.
        m.putInt("timeZoneOffset", tz.getOffset(System.currentTimeMillis()) / 60 / 1000);

        // Phone screen size
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = a(display);
            int width, height;
            // getSize follows the current rotation, so 90 and 270 degrees swap the values; for
            // example, a 1920x1080 landscape reading is reported as 1080x1920.
            switch (display.getRotation()) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    width = size.y;
                    height = size.x;
                    break;
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                default:
                    width = size.x;
                    height = size.y;
                    break;
            }
            m.putString("screenSize", width + "x" + height);
        } catch (Throwable t) {
            o.a("engagement-service", "Screen size cannot be determined", t);
        }

        // Service version
        m.putString("serviceVersion", "4.2.3");

        // Phone telephony management
        h = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Phone connectivity manager
        i = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Phone network information
        b();

        c = new bo();

        d = new ay(c);
        // j was set by b() above, so d starts with the current connectivity state.
        d.a(j);

        // Track connectivity changes
        f_3 = new c(this);
        registerReceiver(f_3, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Setup location service
        n = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Add a BroadCastReceiver on Shutdown Intent
        g = new e(this);
        registerReceiver(g, new IntentFilter(Intent.ACTION_SHUTDOWN));

        // Run the startup task if no engine is created within 30 seconds
        x = new a_2(EngagementService.this);
        // 1000L * 30 = 30000 ms.
        f.c().postDelayed(x, 1000L * 30);
    }

    /**
     * Stops location updates, closes the engine if one was built, calls d.a() and c.a(false), then
     * unregisters the two receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        o.c("engagement-service", "Service onDestroy()");
        e();
        if (e != null) {
            e.c();
        }
        d.a();
        c.a(false);
        unregisterReceiver(f_3);
        unregisterReceiver(g);

    }

    /**
     * stopSelf ends the started state; Android destroys the service once no clients remain bound.
     */
    @Override
    public void a(l eng) {
        o.b("engagement-service", "onBinderClosed");
        stopSelf();
    }

    /**
     * Stores the configuration and retries c(), which needs y. It then turns location reporting on
     * or off to match e.b().
     */
    @Override
    public void a(l eng, m config) {
        o.b("engagement-service", "onBinderConfigured");
        y = config;
        c();
        f();
    }

    @Override
    public void onRebind(Intent intent) {
        // Reached for later binds because onUnbind returns true; the existing engine gets the
        // intent and is not rebuilt.
        o.c("engagement-service", "Service onRebind(" + intent + ")");
        a(intent);
        if (e != null) {
            e.a(intent);
        }
    }

    /**
     * A null intent is ignored and leaves b unchanged.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        o.c("engagement-service", "Service onStart(startId=" + startId + ", intent=" + intent + ")");

        if (intent != null) {
            a(intent);

            if ("com.microsoft.azure.engagement.intent.action.LOCATION_LAZY_CHANGED".equals(intent.getAction())) {
                Location location = intent.getParcelableExtra("location");
                if (location != null) {
                    a(location);
                }
            } else if ("com.microsoft.azure.engagement.intent.action.LOCATION_REAL_TIME_CHANGED".equals(intent.getAction())) {
                Location location = intent.getParcelableExtra("location");
                if (location != null) {
                    // Real-time fixes bypass the p time filter and are handed directly to bv.a().
                    bv.a().a(location);
                }
            } else {

                // Create the engine if necessary
                l engine = a();

                // Handle crash interceptor if any
                String nativeCrashType = intent.getStringExtra("com.microsoft.azure.engagement.intent.extra.CRASH_TYPE");
                String nativeCrashLocation = intent.getStringExtra("com.microsoft.azure.engagement.intent.extra.CRASH_LOCATION");
                String nativeCrashStackTrace = intent.getStringExtra("com.microsoft.azure.engagement.intent.extra.CRASH_STACK_TRACE");
                // The crash location is optional; the type and stack trace must both be present.
                if (nativeCrashType != null && nativeCrashStackTrace != null) {

                    // Bind to internal crash intent
                    Intent inernalCrashHandler = new Intent(EngagementService.this, EngagementService.class);
                    inernalCrashHandler.addCategory("crash");
                    engine.a(inernalCrashHandler);

                    // Report crash
                    engine.a(nativeCrashType, nativeCrashLocation, nativeCrashStackTrace);

                    // Unbind to internal crash intent
                    engine.b(inernalCrashHandler);

                }

            }

            // Set for any non-null intent, including location updates.
            b = true;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        o.c("engagement-service", "Service onUnbind(" + intent + ")");
        a(intent);

        if (e != null) {
            e.b(intent);
        }

        // Returning true makes Android call onRebind for later binds instead of onBind.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private Point a(Display display) {
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private void a(Intent intent) {

    }
}
