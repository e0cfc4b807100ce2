/*
 * Runs the main screen as the app launches it and exercises its voicemail list. setUp grants
 * permissions, mounts shared storage and opens the local voicemail store. store inserts rows,
 * launch builds the activity and settles the main looper, and row finds a list row by the number
 * in its contact name view. Tests tap play, favourite, delete and share on rows, or feed the
 * screen a sync, a quota notification, a backend versioning answer or a newer SDK. They then check
 * the views, the store and the intents started. Only the share test registers MediaStoreStandIn.
 */
package com.orange.vvm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailStore;
import com.orange.vvm.R;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.activities.fragments.VoicemailsListFragment;
import com.orange.vvm.service.StackNotificationHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.notification.Quota;
import standin.AppBackendServer;
import standin.VoicemailPlatform;
import vvm.client.lib.omtp.core.store.StoreFactory;

/** The main screen, started as the app starts it (Application, manifest, DependencyResolver). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class VoicemailsActivityTest {

    private Application app;
    /**
     * Local voicemail store opened in setUp; tests insert through it and read back flags and
     * deletions.
     */
    private VoicemailStore2 local;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS);
        // as on a phone: shared storage mounted, Music/ under its root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Both the global state and the storage root's own state are set, so checks on either one
        // see mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        local = LocalVoicemailStore.create(app);
    }

    /** A voicemail the stack holds; with content when audio is given. */
    private Uri store(String number, long time, byte[] audio) throws Exception {
        // as the stack's sync stores one: a row with its own private content file
        File data = File.createTempFile("voicemail", "", app.getDir("voicemail-data", Context.MODE_PRIVATE));
        // Each number gets provider data uid-<number>, so two rows with different numbers never
        // share it; every row lasts 12.
        Uri uri = local.insert(VoicemailImpl.createBuilderWith(time, number).setDuration(12)
                .setProviderData("uid-" + number).setData(data.getAbsolutePath()).build());
        // Null audio leaves the row without content.
        if (audio != null) {
            // Content is written as audio/amr, and the media player shadow is told its playback
            // URI lasts 12000 ms, so play can prepare it.
            local.writeContent(uri, audio, "audio/amr");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, local.getByUri(uri).getPlaybackUri()),
                    new ShadowMediaPlayer.MediaInfo(12000, 0));
        }
        return uri;
    }

    private static void settle() {
        // Advances the main looper's clock by 500 ms and runs what falls due, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private VoicemailsActivity launch() {
        // Build, then settle, so the list has loaded before rows are searched.
        VoicemailsActivity activity = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        settle();
        return activity;
    }

    private static View row(VoicemailsActivity activity, String number) {
        View row = findRow(activity, number);
        if (row == null) {
            throw new AssertionError("no row for " + number);
        }
        return row;
    }

    private static View findRow(VoicemailsActivity activity, String number) {
        RecyclerView list = activity.findViewById(R.id.voice_mails_list);
        // The list has no window, so it is measured and laid out at 1080x1920 before its children
        // exist; only rows laid out in that area can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.contact_name);
            // Rows without a contact name view, such as headers, are skipped; the method returns
            // null when no row's name equals number.
            if (name != null && number.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Only the AMR header; it serves as content for playback and sharing.
     */
    private static final byte[] AMR = "#!AMR\n".getBytes();

    @Test
    public void listShowsStoredVoicemailsAndTapPlaysOne() throws Exception {
        // Two rows with different times; 0601020304 is the newer one.
        Uri uri = store("0601020304", 2_000_000L, AMR);
        store("0605060708", 1_000_000L, AMR);
        VoicemailsActivity activity = launch();

        RecyclerView list = activity.findViewById(R.id.voice_mails_list);
        // two new voicemails, the archive header and the "no saved voicemail" row
        assertEquals(4, list.getAdapter().getItemCount());

        // Play on the row starts the player and fills the details panel.
        row(activity, "0601020304").findViewById(R.id.play_button).performClick();
        settle();

        VoicemailsListFragment fragment = (VoicemailsListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("VOICEMAIL_LIST");
        assertTrue(fragment.getPlayer().isPlaying());
        // the details panel shows it, first of two
        View panel = activity.findViewById(R.id.voicemail_details_panel);
        assertEquals("0601020304", ((TextView) panel.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.voicemail_pagination)).getText().toString());
        // Playing marks the voicemail read in the store.
        assertTrue(local.getByUri(uri).isRead());
        // and the list shows it read
        assertTrue(fragment.getAdapter().findById(local.getByUri(uri).getId()).isRead());
    }

    @Test
    public void pullToRefreshShowsWhatTheSyncBrings() throws Exception {
        FlowsSupport.grantDevicePermissions(app);
        // Cast because activatedAccount takes the app's own application class.
        try (VoicemailPlatform platform = FlowsSupport.activatedAccount((OrangeVoicemailApplication) app, false)) {
            VoicemailsActivity activity = launch();
            VoicemailsListFragment fragment = (VoicemailsListFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("VOICEMAIL_LIST");
            // The voicemail is placed only on the platform; the refresh has to sync it down.
            platform.dropVoicemail("0699887766", AMR, null);
            fragment.onRefresh();

            // each sync reports the connection working (DATA_CHANNEL), which the app handles by
            // refreshing the open list
            String channel = "com.orange.labs.uk.omtp.notification.DATA_CHANNEL";
            // A one-element array lets the lambda remember the last intent it handled.
            Intent[] handled = {null};
            FlowsSupport.await("the new voicemail listed", () -> {
                Intent last = FlowsSupport.last(app, channel);
                // Each new DATA_CHANNEL intent is handed to the job once; the same intent seen
                // again on the next poll is skipped.
                if (last != null && last != handled[0]) {
                    handled[0] = last;
                    try {
                        FlowsSupport.runJob(app, StackNotificationHandler.class, last);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                // The wait ends when a row with the synced number is laid out.
                return findRow(activity, "0699887766") != null;
            });
        }
    }

    @Test
    public void favouriteFromTheRowIsStored() throws Exception {
        Uri uri = store("0601020304", 2_000_000L, AMR);
        VoicemailsActivity activity = launch();

        row(activity, "0601020304").findViewById(R.id.add_favorite_button_vml).performClick();
        settle();

        // The favourite is confirmed in the store, not only in the view.
        assertTrue(local.getByUri(uri).isImportantConfirmed());

        // opening its details leaves it a favourite
        row(activity, "0601020304").performClick();
        settle();
        // After the row and its details panel are opened, the flag is checked in both the adapter
        // and the store.
        activity.findViewById(R.id.voicemail_details_panel).performClick();
        settle();
        VoicemailsListFragment fragment = (VoicemailsListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("VOICEMAIL_LIST");
        assertTrue(fragment.getAdapter().findById(local.getByUri(uri).getId()).isImportantConfirmed());
        assertTrue(local.getByUri(uri).isImportantConfirmed());
    }

    @Test
    public void deleteFromTheRowAsksThenRemovesItFromTheStack() throws Exception {
        Uri uri = store("0601020304", 2_000_000L, AMR);
        VoicemailsActivity activity = launch();

        // Delete asks first; the row stays until the dialog's positive button is clicked.
        row(activity, "0601020304").findViewById(R.id.remove_btn).performClick();
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_button).performClick();
        settle();

        // Confirmed deletion removes the row, so getByUri returns null.
        assertNull(local.getByUri(uri));
    }

    /** The phone's media store, which Robolectric lacks: the share copy is written through it. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Maps each inserted row URI to the file under external storage named by its relative path
         * and display name.
         */
        private final Map<Uri, File> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Every query returns an empty cursor with the columns asked for.
            return new MatrixCursor(projection);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Ids follow the map size: the first insert gives /1, the second /2.
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(row, new File(Environment.getExternalStorageDirectory(),
                    values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/"
                            + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return row;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get(uri);
            // insert only records the path, so the parent directory is created on open; an unknown
            // URI gives a NullPointerException here.
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void shareSendsACopyThroughTheFileProvider() throws Exception {
        // Registered under MediaStore's authority, so the app's writes through MediaStore land in
        // this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        store("0601020304", 2_000_000L, AMR);
        VoicemailsActivity activity = launch();

        row(activity, "0601020304").performClick();
        settle();
        activity.findViewById(R.id.share_button).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The type is expected in exactly this case, audio/AMR.
        assertEquals("audio/AMR", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served under the app's own authority, package name plus .provider, as
        // voicemail.amr.
        assertEquals(app.getPackageName() + ".provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/voicemail.amr"));
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            // Reading back through the resolver shows that the copy starts with the AMR header.
            assertEquals("#!AMR", new BufferedReader(new InputStreamReader(in)).readLine());
        }
    }

    @Test
    public void quotaNotificationShowsTheAlmostFullBanner() {
        VoicemailsActivity activity = launch();

        // A quota notification of 90 through the store's notification listener.
        StoreFactory.getInstance().getNotificationListener().onNotification(Quota.create(90));
        settle();

        View banner = activity.findViewById(R.id.connectivity_error_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(app.getString(R.string.quota_almost_full),
                ((TextView) banner.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void mandatoryUpdateFromTheBackendCannotBeDismissedAndOpensTheUpdate() throws Exception {
        // The backend listens on the port of the erable_server URL, so the app's request reaches
        // it.
        AppBackendServer backend = AppBackendServer.start(URI.create(app.getString(R.string.erable_server)).getPort());
        try {
            // A versioning answer with a message, a market link, a download link and a version.
            backend.setVersioning(1, "A new version is required.", "market://details?id=com.orange.vvm",
                    "https://example.org/vvm.apk", "6.5.0");
            VoicemailsActivity activity = launch();

            Dialog dialog = null;
            // The answer comes over a real socket, so the test polls up to 200 times at 50 ms,
            // idling the main looper each time, until a dialog appears.
            for (int i = 0; i < 200 && dialog == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            assertNotNull(dialog);
            // The request path carries the app's version and SDK level 30.
            assertEquals("/versioning/6.4.10/30", backend.lastPath());
            assertEquals("A new version is required.",
                    ((TextView) dialog.findViewById(R.id.content)).getText().toString());
            // Not cancelable, so back and outside taps leave the dialog up.
            assertFalse(shadowOf(dialog).isCancelable());

            dialog.findViewById(R.id.positive_button).performClick();
            // no Play Store here: the backup link opens
            assertEquals(Uri.parse("https://example.org/vvm.apk"), shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            backend.stop();
        }
    }

    /** Newer Android: the service is over, the banner offers the dialer and settings are off. */
    @Test
    @Config(sdk = 35)
    public void newerAndroidShowsTheDialerBannerAndDisablesServiceItems() {
        VoicemailsActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        TextView button = activity.findViewById(R.id.banner_btn);
        assertEquals(app.getString(R.string.banner_download_ot), button.getText().toString());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.settings_nav_menu_item).isEnabled());

        // The banner button opens a market details link.
        button.performClick();
        assertEquals(Uri.parse("market://details?id=com.orange.phone"),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
