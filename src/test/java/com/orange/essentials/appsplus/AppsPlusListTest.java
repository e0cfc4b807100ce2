/*
 * Robolectric tests of the recommended-apps list against AppsCatalogueServer, which is started
 * once for the class and reset before each test. Each test also starts without a RequestManager
 * singleton: its static field is cleared through reflection after the old queue is stopped.
 * openList puts a fresh AppsPlusFragment into an AppCompatActivity that is kept for the rest of
 * the test. waitFor pumps the main looper while catalogue replies arrive off the main thread. rows
 * and card lay out the RecyclerView by hand and find cards by title. The tests cover the drawer
 * entry, serialising loaded lists, the empty state on failure or when offline, keeping the last
 * list, the buttons' intents and the tracking requests.
 */
package com.orange.essentials.appsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.orange.essentials.appsplus.adapter.AppsPlusFragment;
import com.orange.essentials.appsplus.callback.AppListListener;
import com.orange.essentials.appsplus.manager.AppsPlusManager;
import com.orange.essentials.appsplus.model.AppList;
import com.orange.essentials.appsplus.network.RequestManager;
import com.google.android.material.navigation.NavigationView;
import com.orange.vvm.R;
import com.orange.vvm.activities.VoicemailsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AppsCatalogueServer;

/**
 * The recommended-apps screen, from the main screen's drawer, then as the drawer hosts it
 * (AppsPlusFragment replacing an activity's content), against the apps catalogue stand-in; the
 * Application configures AppsPlusManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsPlusListTest {

    /**
     * JUnit makes a new test object for each test, so this is null at the start of every test; the
     * first openList builds it and later calls in the same test reuse it.
     */
    private AppCompatActivity activity;

    @BeforeClass
    public static void startCatalogue() throws Exception {
        AppsCatalogueServer.start();
    }

    @AfterClass
    public static void stopCatalogue() {
        AppsCatalogueServer.stop();
    }

    @Before
    public void freshQueue() throws Exception {
        // Resets the catalogue server before every test; several tests switch it to failing.
        AppsCatalogueServer.reset();
        // the Volley queue is process-wide: give each test's application its own, as a new process would
        Field field = RequestManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        RequestManager old = (RequestManager) field.get(null);
        if (old != null) {
            // Stops the old queue before dropping it, so that its request threads do not outlive
            // the test that made them.
            old.getRequestQueue().stop();
        }
        field.set(null, null);
    }

    private AppsPlusFragment openList() {
        if (activity == null) {
            org.robolectric.android.controller.ActivityController<AppCompatActivity> controller =
                    Robolectric.buildActivity(AppCompatActivity.class);
            // The theme is set on the activity before setup creates its content, because an
            // AppCompatActivity needs an AppCompat theme at that point.
            controller.get().setTheme(R.style.AppTheme);
            activity = controller.setup().get();
        }
        AppsPlusFragment fragment = new AppsPlusFragment();
        // commitNow runs the transaction at once, so the fragment's view exists when this returns.
        // Because it uses replace, a second openList swaps out the previous fragment.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of real time. Each round advances the looper by 20 ms and
        // sleeps 20 ms, so replies from other threads can land between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // After the condition holds, another 100 ms of looper time runs the layout and adapter
        // work that the change posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitLoaded(AppsPlusFragment fragment) throws InterruptedException {
        // The progress container is gone once loading has ended, whether it succeeded or failed.
        View progress = fragment.requireView().findViewById(AppsPlusIds.progressContainer);
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    private static List<View> rows(AppsPlusFragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(AppsPlusIds.recyclerView);
        // a tall screen, so that every row is laid out
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        // Laid-out children include section header rows, so the count covers headers and cards
        // alike: for example, 3 is one section title plus two app cards.
        list.layout(0, 0, 1080, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View card(AppsPlusFragment fragment, String title) {
        // Header rows have no title view and are skipped by the null check. The first card whose
        // title matches exactly is returned; if none matches, the helper throws.
        for (View row : rows(fragment)) {
            TextView titleView = row.findViewById(AppsPlusIds.titleId);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return row;
            }
        }
        throw new AssertionError("no card " + title);
    }

    @Test
    public void drawerEntryShowsTheCataloguesApps() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), Environment.MEDIA_MOUNTED);
        VoicemailsActivity main = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.appsplus_nav_menu_item, 0);
        // Runs the fragment transaction that the menu action posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.drawer_appsplus), main.getSupportActionBar().getTitle().toString());
        // The drawer adds the fragment with its class name as the tag.
        AppsPlusFragment fragment = (AppsPlusFragment) main.getSupportFragmentManager().findFragmentByTag(AppsPlusFragment.class.getName());
        waitLoaded(fragment);

        List<View> rows = rows(fragment);
        // One section title followed by the two cards, Voicemail and Notes.
        assertEquals(3, rows.size());
        assertEquals("Operator apps", ((TextView) rows.get(0).findViewById(AppsPlusIds.sessionTitleId)).getText().toString());
        View voicemail = card(fragment, "Voicemail");
        assertEquals("Your voicemail in a list.", ((TextView) voicemail.findViewById(AppsPlusIds.descriptionId)).getText().toString());
        // this app is installed, the other one is not
        assertEquals("Open", ((Button) voicemail.findViewById(AppsPlusIds.installId)).getText().toString());
        assertEquals("Install", ((Button) card(fragment, "Notes").findViewById(AppsPlusIds.installId)).getText().toString());
        // Icons load separately from the list, so the test waits for the Notes icon's drawable.
        waitFor(() -> ((android.widget.ImageView) card(fragment, "Notes").findViewById(AppsPlusIds.iconId)).getDrawable() != null);
        assertEquals(View.GONE, fragment.requireView().findViewById(AppsPlusIds.emptyView).getVisibility());

        // the Application registered the install referrer receiver, which only logs
        boolean registered = false;
        // Looks through the receivers registered on the application for one of this class whose
        // filter has the referrer action.
        for (ShadowApplication.Wrapper wrapper : shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            registered |= receiver instanceof AppsPlusInstallReceiver
                    && wrapper.getIntentFilter().hasAction("com.android.vending.INSTALL_REFERRER");
        }
        assertTrue(registered);
    }

    /** The loaded lists, their apps included, go into a Bundle, as the list class says they can. */
    @Test
    public void loadedListsGoThroughABundle() throws Exception {
        // The listener may be called more than once, for example from the cache and then from the
        // network; only the first list received is checked.
        List<ArrayList<AppList>> received = new ArrayList<>();
        AppsPlusManager.getInstance().refreshAppList(new AppListListener() {
            @Override
            public void onAppListReceived(ArrayList<AppList> appList, boolean fromCache) {
                received.add(appList);
            }

            @Override
            public void onAppListUpdateRequested() {
            }

            @Override
            public void onNetworkStateChanged(int state) {
            }
        });
        waitFor(() -> !received.isEmpty());
        // The first list holds the two catalogue apps.
        assertEquals(2, received.get(0).get(0).apps.size());

        Bundle bundle = new Bundle();
        bundle.putSerializable("lists", received.get(0));
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel is what serialises its contents; putSerializable alone
        // only stores the reference. The test passes if this write does not throw.
        bundle.writeToParcel(parcel, 0);
        parcel.recycle();
    }

    @Test
    public void failedLoadShowsTheEmptyState() throws Exception {
        // Failing is switched on before the list opens, so the very first load fails.
        AppsCatalogueServer.setFailing(true);
        AppsPlusFragment fragment = openList();
        waitLoaded(fragment);

        assertEquals(View.VISIBLE, fragment.requireView().findViewById(AppsPlusIds.emptyView).getVisibility());
        // On failure the list is made invisible rather than gone.
        assertEquals(View.INVISIBLE, fragment.requireView().findViewById(AppsPlusIds.recyclerView).getVisibility());
    }

    @Test
    public void lastListIsShownWhenTheCatalogueFailsAtTheNextOpening() throws Exception {
        // The first opening loads successfully. The second opening, with the server failing, still
        // shows all three rows from that earlier load.
        waitLoaded(openList());
        AppsCatalogueServer.setFailing(true);

        AppsPlusFragment again = openList();
        waitLoaded(again);

        assertEquals(3, rows(again).size());
        assertEquals(View.GONE, again.requireView().findViewById(AppsPlusIds.emptyView).getVisibility());
    }

    @Test
    public void listLoadsWhenTheNetworkComesBack() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the connected network can be restored later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Reports a disconnected mobile network as active, so the first load finds no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        AppsPlusFragment fragment = openList();
        waitLoaded(fragment);
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(AppsPlusIds.emptyView).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Restores the network and sends the connectivity broadcast; the list is expected to
        // reload on its own and show the three rows.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> rows(fragment).size() == 3);
        assertEquals(View.GONE, fragment.requireView().findViewById(AppsPlusIds.emptyView).getVisibility());
    }

    @Test
    public void tapsOpenTheStorePageTheInstalledAppOrTheShareChooser() throws Exception {
        AppsPlusFragment fragment = openList();
        waitLoaded(fragment);

        // Notes is not installed, so its button opens the store page as an ACTION_VIEW intent.
        card(fragment, "Notes").findViewById(AppsPlusIds.installId).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.standin.notes", store.getDataString());

        // Voicemail is the installed app, so its button starts an activity in that package.
        card(fragment, "Voicemail").findViewById(AppsPlusIds.installId).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull(open);
        assertEquals("com.orange.vvm", open.getComponent().getPackageName());

        // Share opens a chooser around a send intent whose text names the app and its store link.
        card(fragment, "Notes").findViewById(AppsPlusIds.shareId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try Notes: https://play.google.com/store/apps/details?id=com.example.standin.notes",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackingRequestsGoOutOnlyWhileTrackingIsOn() throws Exception {
        // With tracking on, opening the list and tapping a card send exactly two tracking bodies:
        // a viewList marker and one carrying the app's id.
        AppsPlusManager.getInstance().setTrackingEnabled(true);
        AppsPlusFragment fragment = openList();
        waitLoaded(fragment);
        card(fragment, "Notes").performClick();
        waitFor(() -> AppsCatalogueServer.trackingBodies().size() == 2);
        assertTrue(AppsCatalogueServer.trackingBodies().toString().contains("\"marker\":\"viewList\""));
        assertTrue(AppsCatalogueServer.trackingBodies().toString().contains("\"mid\":\"com.example.standin.notes\""));

        // With tracking off, a second opening plus a tap and a share must add nothing. The 500 ms
        // sleep and the idle give any such request time to arrive before the count is checked.
        AppsPlusManager.getInstance().setTrackingEnabled(false);
        AppsPlusFragment again = openList();
        waitLoaded(again);
        card(again, "Notes").performClick();
        card(again, "Notes").findViewById(AppsPlusIds.shareId).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppsCatalogueServer.trackingBodies().size());
    }
}
